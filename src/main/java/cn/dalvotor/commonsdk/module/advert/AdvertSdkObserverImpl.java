/*
 * A lazily created singleton keeps a list of advert observers and passes each reported status,
 * with its context and payload, to every registered observer in the order they were added.
 * Reporting is switched on only if the class resource /META-INF/dalvotorConfig.properties was
 * found during the first getInstance call. That same call also registers the install broadcast
 * receiver. Contexts passed to later calls are ignored.
 */
package cn.dalvotor.commonsdk.module.advert;

import android.content.Context;

import cn.dalvotor.commonsdk.module.advert.impl.AdvertStatusEnum;
import cn.dalvotor.commonsdk.module.installreceiver.api.InstallAppReceiver;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告事件通知的
 */
public class AdvertSdkObserverImpl implements AdvertSdkObserverable {

    private List<AdvertSdkObserver> mListAdvert = new ArrayList<>();
    private static AdvertSdkObserverImpl advertImpl;
    private static boolean isAdvertPackage = false;

    public static AdvertSdkObserverImpl getInstance(Context context) {
        if (advertImpl == null) {
            // The check runs only when the instance is first created, so isAdvertPackage stays
            // fixed for the life of the class.
            if (context.getClass().getResource("/META-INF/dalvotorConfig.properties") != null) {
                isAdvertPackage = true;
                InstallAppReceiver.registerInstallAppBroadcastReceiver(context);
            }
            advertImpl = new AdvertSdkObserverImpl();
        }
        return advertImpl;
    }

    private AdvertSdkObserverImpl() {
    }

    @Override
    public void registerAdvert(AdvertSdkObserver observer) {
        // Duplicates are not filtered, so an observer added twice is called twice for each event.
        mListAdvert.add(observer);
    }

    @Override
    public void removeAdvert(AdvertSdkObserver observer) {
        if (!mListAdvert.isEmpty()) {
            mListAdvert.remove(observer);
        }
    }

    @Override
    public void notifyAdvertReport(Context context, AdvertStatusEnum statusEnum, Object obj) {
        // Without the config resource, an event is neither logged nor forwarded.
        if (!isAdvertPackage) {
            return;
        }
        FLogger.d("上报事件：" + statusEnum);
        if (mListAdvert.isEmpty()) {
            return;
        }
        for (AdvertSdkObserver observer : mListAdvert) {
            observer.reportAdvertEvent(context, statusEnum, obj);
        }
    }
}
