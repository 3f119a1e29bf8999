/*
 * Queues report records, sends them on background threads, and keeps failed ones in a local
 * database for later retry. reportInfo puts each new task on the immediate queue through a
 * single-thread executor. The first call made while FLAG is true starts two consumer threads. One
 * drains the immediate queue. The other drains a local queue that a scheduled job fills from
 * DbUtils, first after 20 seconds and then every INTERVAL seconds. Both consumers hand tasks to a
 * fixed pool sized to the processor count. Each finished task calls operation, which deletes the
 * task's row and re-inserts it unless the code was 0. init must run first so the context and
 * DbUtils are ready.
 */
package cn.dalvotor.commonsdk.module.reporter.report;

import android.content.Context;

import cn.dalvotor.commonsdk.httpdns.BaseClient;
import cn.dalvotor.commonsdk.module.reporter.db.DbHelper;
import cn.dalvotor.commonsdk.module.reporter.db.DbUtils;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 运营上报系统<br/>
 */
public class CommonReporter {

	public static final String TAG = "dalvotor_report";
	/**
	 * Measured in seconds: 600 means the local database is queried every ten minutes.
	 */
	private static final int INTERVAL = 600;

	/**
	 * Both queues hold at most 10000 tasks; put blocks the producing thread while a queue is full.
	 */
	private BlockingQueue<ReportTask> imeQueue;
	private BlockingQueue<ReportTask> localQueue;

	private volatile static CommonReporter instance;

	private static Context context;

	private ExecutorService addThreadPool;

	private ScheduledExecutorService queryThreadPool;

	private ExecutorService reportThreadPool;

	/**
	 * Other code must set this to true before reportInfo does anything. Clearing it ends the
	 * consumer loops, but only after their pending take returns.
	 */
	public static boolean FLAG;

	/**
	 * The only result code treated as a successful upload; any other code, including ReportTask's
	 * default -1, causes the record to be re-inserted.
	 */
	private final int SUCCESS = 0;

	private CommonReporter() {
		addThreadPool = Executors.newSingleThreadExecutor();
		queryThreadPool = Executors.newScheduledThreadPool(1);
		reportThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
		imeQueue = new ArrayBlockingQueue<ReportTask>(10000);
		localQueue = new ArrayBlockingQueue<ReportTask>(10000);
	}

	/**
	 * Read and set only inside synchronized(this) in reportInfo, so startReport runs once per
	 * instance.
	 */
	private boolean started;

	private IReportOperation operation = new IReportOperation() {

		@Override
		public void operate(int resultCode, ReportInfo reportInfo) {
			// The row is deleted in every case, so a failed report is stored again through
			// insertReportData rather than kept under its old row.
			DbUtils.getInstance().delete(DbHelper.TABLE_BASE_DATA, reportInfo.get_id());
			if (resultCode == SUCCESS) {
				FLogger.i(TAG, "上报成功 info:" + reportInfo.getCode());
			} else {
				// 其它状态更新本地数据
				DbUtils.getInstance().insertReportData(reportInfo);
			}
		}

	};

	private void startReport() {
		// 开启即时数据上报
		new Thread(new Runnable() {

			@Override
			public void run() {
				FLogger.w(TAG, "已开启即时数据上报服务");
				// take blocks, so a cleared FLAG is only noticed after one more task arrives.
				while (FLAG) {
					try {
						ReportTask task = imeQueue.take();
						FLogger.d(TAG, "从即时上报队列中取出一条数据准备上报");
						dealItem(task);
					} catch (Exception e) {
						FLogger.Ex(TAG, e);
					}
				}
				FLogger.e(TAG, "FLAG: false 停止上报!");

			}

		}).start();

		// 开启本地数据上报
		new Thread(new Runnable() {

			@Override
			public void run() {
				FLogger.w(TAG, "已开启本地数据上报服务");

				queryThreadPool.scheduleAtFixedRate(new Runnable() {

					@Override
					public void run() {
						try {
							// When offline the job returns early and leaves the rows in the
							// database for the next scheduled run.
							if (!BaseClient.isNetworkConnected(context)) { // 与 SDK 其它请求一样按系统网络状态判断
								FLogger.e(TAG, "当前无网络，稍后会继续查询上报本地数据");
								return;
							}
							List<ReportInfo> reportInfoList = DbUtils.getInstance()
									.queryReportInfo();
							if (reportInfoList == null
									|| reportInfoList.size() == 0) {
								FLogger.d(TAG, "本地无数据");
								return;
							}
							for (ReportInfo reportInfo : reportInfoList) {
								ReportTask reportTask = new ReportTask(reportInfo,
										operation);
								localQueue.put(reportTask);
								FLogger.d(TAG, "添加一条数据到本地上报队列");
							}
						} catch (Exception e) {
							FLogger.Ex(TAG, e);
						}

					}
				}, 20, INTERVAL, TimeUnit.SECONDS);

				while (FLAG) {
					try {
						ReportTask task = localQueue.take();
						FLogger.d(TAG, "从本地上报队列中取出一条数据准备上报");
						dealItem(task);
					} catch (Exception e) {
						FLogger.Ex(TAG, e);
					}
				}
				FLogger.e(TAG, "FLAG: false 停止上报!");
				try {
					// Stops the periodic database query once this consumer loop has exited.
					queryThreadPool.shutdownNow();
				} catch (Exception e) {
					FLogger.Ex(TAG, e);
				}
			}
		}).start();
	}

	protected void dealItem(ReportTask task) {
		// Tasks run in parallel on the processor-count pool, so operation callbacks and database
		// calls can happen on several threads at once.
		if (reportThreadPool != null) {
			reportThreadPool.execute(task);
		}
	}

	/**
	 * 初始化上报器，需要执行数据库操作，建议在子线程中进行
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		FLogger.v(TAG, "初始化上报器");
		// Only the application context is kept in this static field, not the caller's own context.
		CommonReporter.context = context.getApplicationContext();
		DbUtils.init(CommonReporter.context);
		getInstance();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 获取上报器实例
	 * 
	 * @return 上报实例
	 */
	public static CommonReporter getInstance() {
		// Double-checked locking: the volatile field makes a fully built instance visible to other
		// threads.
		if (instance == null) {
			synchronized (CommonReporter.class) {
				if (instance == null) {
					instance = new CommonReporter();
				}
			}
		}

		return instance;
	}

	/**
	 * <ul>
	 * <li>上报错误信息，如果上报时发送错误，本地会将数据保存至本地每十分钟尝试上报</li>
	 * </ul>
	 */
	public void reportInfo(final ReportInfo info) {
		// Reports made while FLAG is false are dropped, not stored for later.
		if (!FLAG) {
			FLogger.e(TAG, "flag is false");
			return;
		}
		FLogger.i(TAG, "上报埋点:" + info.getMsg() + " code:" + info.getCode());
		// 上报服务在 FLAG 打开后的第一条上报时开启
		synchronized (this) {
			if (!started) {
				started = true;
				startReport();
			}
		}
		// The put runs on the single add thread, so a full queue blocks that thread instead of the
		// caller.
		addThreadPool.submit(new Runnable() {

			@Override
			public void run() {
				// 加入队列
				ReportTask reportTask = new ReportTask(info, operation);
				try {
					imeQueue.put(reportTask);
					FLogger.d(TAG, "添加一条数据到即时上报队列");
				} catch (InterruptedException e) {
					FLogger.Ex(TAG, e);
				}
			}
		});
	}

	// 判断网络可用性(通过访问三个比较大的地址进行判断)
	private static boolean netWorkUseable() {

		List<String> hostList = new ArrayList<String>();
		hostList.add("www.baidu.com");
		hostList.add("www.qq.com");
		hostList.add("www.sina.com.cn");
		boolean flag = false;
		for (String host : hostList) {
			Socket sock = new Socket();
			try {
				SocketAddress remoteaddr = new InetSocketAddress(host, 80);
				sock.connect(remoteaddr, 2000);
			} catch (IOException e) {
				FLogger.e(TAG, e.getMessage());
			}
			flag = sock.isConnected();
			try {
				sock.close();
			} catch (IOException e) {
				FLogger.e(TAG, e.getMessage());
			}
			if (flag) {
				break;
			}
		}
		return flag;
	}

}
