/*
 * Lets the signed-in user edit gender, occupation, birthday and region, and submits them to the
 * account API. Construction copies the current values from AccountActivity.user, inflates the
 * layout by resource name, and starts two background loads. GetZone fills provinceItems and
 * cityItems and then, through the handler, arms the region picker. GetJobs rebuilds the occupation
 * spinner with the current job first. Spinner listeners and the two picker callbacks write the
 * shared fields gender, job, birthday, province and city; pressing update checks them, maps gender
 * to "1" or "0", and sends them all through SaveUserInfo.
 */
package cn.dalvotor.sdk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalvotor.sdk.AccountActivity;
import cn.dalvotor.sdk.api.ApiClientAccount;
import cn.dalvotor.sdk.ui.picker.OptionsPickerView;
import cn.dalvotor.sdk.ui.picker.TimePickerView;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ToastUitl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUpdateView extends BaseAccountView implements View.OnClickListener {
    private Button updateView;
    private LinearLayout areaView;
    private LinearLayout birthdayView;
    private TextView tvGender,tvBirthday;
    private Spinner genderSpinner;
    private Spinner jobSpinner;
    private TextView tvZone;
    int color=0;
    /**
     * Labels shown by the gender spinner; its listener indexes this same array, so it must be the
     * array bound to the adapter.
     */
    private String[] genderItems = null;
    private String[] jobItems = null;
    /**
     * Current selections, seeded from AccountActivity.user and then overwritten by the spinners
     * and pickers; each stays null when there is no saved value. gender holds "0" or "1" from the
     * account, or a spinner label, until onClick normalizes it.
     */
    String gender=null,
            job=null,
            birthday=null;
    private String province = null;
    private String city = null;
    ArrayAdapter<String> adapterJob;


    /**
     * True while SaveUserInfo runs; onClick ignores update presses until onPostExecute clears it.
     */
    private boolean isSending;
    /**
     * 是否加载了地区选择
     */
    private boolean isArealoaded;



    public UserInfoUpdateView(Context context) {
        super(context);
        init(context);
    }

    public UserInfoUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserInfoUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Copies only the non-null fields, so a missing value keeps its null default; with no user at
     * all every field stays null.
     */
    private void initUserInfo() {
        if(AccountActivity.user!=null){
            if(AccountActivity.user.gender!=null){
                gender=AccountActivity.user.gender;
            }
            if(AccountActivity.user.job!=null){
                job=AccountActivity.user.job;
            }
            if(AccountActivity.user.birthday!=null){
                birthday=AccountActivity.user.birthday;
            }
            if(AccountActivity.user.province!=null){
                province =AccountActivity.user.province;
            }
            if(AccountActivity.user.city!=null){
                city =AccountActivity.user.city;
            }
        }
    }

    /**
     * Order matters: the user fields are copied before the layout is filled from them, and the
     * views are bound before the spinner adapters and listeners are attached. The layout and ids
     * are resolved by name in the host package at run time, so they must exist there under these
     * names.
     */
    private void init(Context context) {
        initUserInfo();

        LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("dalvotor_userinfo_update", "layout", getContext().getPackageName()),this);
        updateView = (Button) findViewById(getResources().getIdentifier("dalvotor_update", "id", getContext().getPackageName()));
        areaView = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_area", "id", getContext().getPackageName()));
        birthdayView = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_birthday", "id", getContext().getPackageName()));
        tvBirthday = (TextView) findViewById(getResources().getIdentifier("dalvotor_tv_birthday", "id", getContext().getPackageName()));
        tvZone = (TextView) findViewById(getResources().getIdentifier("dalvotor_tv_zone", "id", getContext().getPackageName()));
        genderSpinner = (Spinner) findViewById(getResources().getIdentifier("dalvotor_gender", "id", getContext().getPackageName()));
        jobSpinner = (Spinner) findViewById(getResources().getIdentifier("dalvotor_job", "id", getContext().getPackageName()));
        updateView.setOnClickListener(this);
        areaView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);

        if(birthday!=null){
            tvBirthday.setText(birthday);
        }
        // A province or city of "0" is treated as unset and not shown; the city is appended only
        // after a shown province, e.g. province "P" and city "C" display "PC".
        if(province!=null&&!province.equals("0")){
            tvZone.setText(province);
            if(city!=null&&!city.equals("0"))
                tvZone.setText(province+ city);
        }


        //初始化默认数据
        if(job!=null){
            // Until GetJobs returns, the spinner offers only the saved job, so it shows and keeps
            // that value.
            jobItems =new String[]{job};
            initJobData(jobItems);
        }
        initGenderData();

        //初始化地区数据
        new GetZone().execute();
        //初始化职业列表
        new GetJobs().execute();


        //地区选项选择器
        pvOptions = new OptionsPickerView(getContext());

        pvOptions.setTitle("选择城市");
        // option1 indexes provinceItems and, because GetZone adds one city list per province, the
        // same index picks that province's cities; option2 picks within that list.
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                province="";
                // Both are reset first so a province without cities does not keep the previous
                // city; it then shows only the province name.
                city="";
                province=provinceItems.get(option1).getPickerViewText();
                // Provinces without a "city" entry get an empty list in GetZone, so cityItems always
                // has one list per province and this index is valid.
                if(!cityItems.get(option1).isEmpty()){
                    if(cityItems.get(option1).get(option2)!=null){
                        city=cityItems.get(option1).get(option2).getPickerViewText();
                    }
                }

                tvZone.setText(province + city);
            }
        });


        //时间选择器
        pvTime = new TimePickerView(getContext(), TimePickerView.Type.YEAR_MONTH_DAY);
        // The picker opens on the current date; onTimeSelect then rejects any date that is not
        // before now.
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // A rejected date leaves birthday and its text unchanged.
                if(checkData(date)){
                    birthday=getTime(date);
                    tvBirthday.setText(birthday);
                }else {
                    ToastUitl.ToastMessage(getContext(),"生日不能是未来哦");
                }
            }
        });
    }

    /**
     * Returns true only when date is strictly earlier than the current instant, compared to the
     * millisecond; an equal or later date returns false.
     */
    private boolean checkData(Date date) {
        Date now=new Date();
        if(date.before(now)){
            Logger.d("早于今天");
            return true;
        }else {
            Logger.d("晚于今天");
            return false;
        }
    }


    /**
     * Orders the labels so the spinner's first, default entry matches the saved gender: "0" puts 女
     * first, "1" puts 男 first. Any other or empty value gets a "请选择" placeholder, which onClick
     * rejects.
     */
    private void initGenderData(){
        // 建立数据源
        if(!TextUtils.isEmpty(gender)){
            genderItems =new String[2];
            if(gender.equals("0")){
                genderItems[0]="女";
                genderItems[1]="男";
            }else if(gender.equals("1")){
                genderItems[0]="男";
                genderItems[1]="女";
            }else {
                genderItems = new String[]{"请选择", "男", "女"};
            }
        }else {
            genderItems = new String[]{"请选择", "男", "女"};
        }

        // 建立Adapter并且绑定数据源
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(getContext(), getResources().getIdentifier("dalvotor_gender_item", "layout", getContext().getPackageName()),genderItems);
        adapter.setDropDownViewResource(getResources().getIdentifier("dalvotor_spinner_dropdown_item", "layout", getContext().getPackageName()));
        //绑定 Adapter到控件
        genderSpinner.setAdapter(adapter);
        // 绑定 Spinner 的监听器
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label rather than the code; onClick converts it back to "1" or "0".
                gender =genderItems[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * The listener reads the parameter, not the field, so it always indexes the array this adapter
     * was built from, even after GetJobs replaces the field. Each call replaces both adapter and
     * listener.
     */
    private void initJobData(final String[] jobItems){
        // 建立Adapter并且绑定数据源
        adapterJob= new ArrayAdapter<String>(getContext(), getResources().getIdentifier("dalvotor_gender_item", "layout", getContext().getPackageName()),jobItems);
        adapterJob.setDropDownViewResource(getResources().getIdentifier("dalvotor_spinner_dropdown_item", "layout", getContext().getPackageName()));

        //绑定 Adapter到控件
        jobSpinner.setAdapter(adapterJob);
        // 绑定 Spinner 的监听器
        jobSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                job= jobItems[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches on which view was clicked.
        if(v==updateView){
            if(isSending){
                return;
            }
            // Checks gender first, then job; the placeholder "请选择" counts as missing.
            if(gender==null||gender.equals("请选择")){
                ToastUitl.ToastMessage(getContext(),"请选择性别");
                return;
            }
            if(job==null||job.equals("请选择")){
                ToastUitl.ToastMessage(getContext(),"请选择职业");
                return;
            }
            // Accepts either a spinner label or a value still coded from the account, e.g. "男" and
            // "1" both become "1"; anything else is rejected.
            if(gender.equals("男")||gender.equals("1")){
                gender="1";
            }else if(gender.equals("女")||gender.equals("0")){
                gender="0";
            }else {
                ToastUitl.ToastMessage(getContext(),"请选择性别");
                return;
            }
            // Set before execute so a second tap during the request returns early.
            isSending=true;
            new SaveUserInfo().execute();//更新用户信息

        }else if(v==areaView){
            // The region picker has no data until the handler runs after GetZone, so taps before
            // then only show a loading message.
            if(isArealoaded){
                pvOptions.show();
            }else {
                ToastUitl.ToastMessage(getContext(),"数据正在加载");
            }

        }else if(v==birthdayView){
            pvTime.show();
        }else if(v==tvGender){

        }
    }

    public OptionsPickerView pvOptions;

    public TimePickerView pvTime;
    /**
     * Sends the five fields on a worker thread while a progress dialog shows. The response is read
     * as JSON with an integer "code", where 0 means success; on success, dismissing the
     * confirmation pops this view from the account activity's stack and shows the bottom bar.
     */
    class SaveUserInfo extends AsyncTask<Void,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadDialog=DialogHelper.showProgress(getContext(),"", false);
            loadDialog.show();
        }
        @Override
        protected String doInBackground(Void... params) {
            // Reads the fields at background time, so it sends whatever they hold when the worker
            // thread runs.
            return ApiClientAccount.getInstance(getContext()).updateInfo(province,city,birthday,gender,job);
        }

        @Override
        protected void onPostExecute(String s) {
            if(loadDialog!=null){
                loadDialog.dismiss();
            }
            // Cleared before the result is inspected, so every outcome allows another attempt.
            isSending=false;
            // A null result is treated as a failed request.
            if(s==null){
                showSaveUserinfoErr();
            }else {
                try {
                    JSONObject json=new JSONObject(s);
                    // For a non-zero code, the server's msg is shown, followed by the generic
                    // failure hint.
                    if(json.getInt("code")!=0){
                        ToastUitl.ToastMessage(getContext(),json.getString("msg"));
                        showSaveUserinfoErr();
                    }else {
                        showSaveUserinfoOk(new HintDialogCallback() {
                            @Override
                            public void dismiss() {
                                accountActivity.popViewFromStack();
                                accountActivity.showBottom();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Minimal entry for the region picker; getPickerViewText supplies the label it displays.
     */
    class Zone
    {
        String name;
        public String getPickerViewText() {
            return name;
        }
    }

    /**
     * Loads the occupation list. With no current job, the list gets a "请选择" entry in front.
     * Otherwise the current job is swapped to index 0 (or put there first when the list lacks it)
     * so the spinner starts on it.
     */
    class GetJobs extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            // Fetches the raw response and lets parseJsonData extract the part that is read below
            // as a JSON array of job names; null means failure.
            String json= ApiClientAccount.getInstance(getContext()).getOccupation();
            return ApiClientAccount.getInstance(getContext()).parseJsonData(json);
        }

        @Override
        protected void onPostExecute(String s) {
            if(s==null){
                ToastUitl.ToastMessage(getContext(),"获取职业列表出错");
            }else {
                try {
                    JSONArray json=new JSONArray(s);
                    // The branch depends on job at completion time, which is the saved job or the
                    // one the single-item spinner selected.
                    if(TextUtils.isEmpty(job)){
                        // E.g. three names give a four-element array with "请选择" at index 0.
                        jobItems =new String[json.length()+1];
                        jobItems[0]="请选择";
                        for(int i=0;i<json.length();i++){
                            jobItems[i+1]=json.getString(i);
                        }
                    }else {
                        jobItems =new String[json.length()];
                        for(int i=0;i<json.length();i++){
                            jobItems[i]=json.getString(i);
                        }
                        // 把用户当前的职业换到第一位
                        String temp=null;
                        int index=0;
                        // If the job appears more than once, the last match wins. If it isn't in
                        // the list, temp stays null and the job is put in front of the whole list.
                        for(int j=0;j< jobItems.length;j++){
                            if(jobItems[j].equals(job)){
                                // temp takes the item currently at index 0, which the swap moves
                                // to the job's old slot.
                                temp= jobItems[0];
                                index=j;
                            }
                        }
                        // Example: list [A,B,C] with job C sets temp to A and index to 2, giving
                        // [C,B,A]; with job D the list becomes [D,A,B,C].
                        if(temp==null){
                            String[] items=new String[jobItems.length+1];
                            items[0]=job;
                            System.arraycopy(jobItems,0,items,1,jobItems.length);
                            jobItems=items;
                        }else {
                            jobItems[0]=job;
                            jobItems[index]=temp;
                        }
                    }

                    if(jobItems !=null&& jobItems.length>0){
                        initJobData(jobItems);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Formats as a four-digit year, two-digit month and two-digit day joined by hyphens, using the
     * default time zone.
     */
    public String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Parses a JSON array of objects, each with a "province" name and an optional "city" array of
     * names, into two parallel lists: one Zone per province, and one city list per province that
     * is empty when "city" is absent.
     */
    class GetZone extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            String json= ApiClientAccount.getInstance(getContext()).getZone();
            return ApiClientAccount.getInstance(getContext()).parseJsonData(json);

        }

        @Override
        protected void onPostExecute(String s) {
            if(s==null){
                ToastUitl.ToastMessage(getContext(),"获取地区列表出错");
            }else {
                try {
                    JSONArray json=new JSONArray(s);
                    ArrayList<Zone> options1Items=new ArrayList<Zone>();
                    ArrayList<ArrayList<Zone>> options2Items=new ArrayList<ArrayList<Zone>>();
                    for(int i=0;i<json.length();i++){
                        StringBuffer sb=new StringBuffer();
                        JSONObject jsonZone=json.getJSONObject(i);

                        String province=jsonZone.getString("province");
                        sb.append("province:"+province);
                        Zone provinceZone=new Zone();
                        provinceZone.name=province;
                        if(jsonZone.has("city")){
                            ArrayList<Zone> cityZones=new ArrayList<Zone>();

                            JSONArray cities=jsonZone.getJSONArray("city");
                            for(int j=0;j<cities.length();j++){
                                String city=cities.getString(j);
                                Zone cityZone=new Zone();
                                cityZone.name=city;
                                cityZones.add(cityZone);
                            }
                            options2Items.add(cityZones);
                        }else {
                            options2Items.add(new ArrayList<Zone>());
                            sb.append("\t sub province:"+province);
                        }


                        options1Items.add(provinceZone);
                    }
                    // Appended only after the whole array has parsed, so a JSONException leaves
                    // both shared lists untouched and the picker unarmed.
                    provinceItems.addAll(options1Items);
                    cityItems.addAll(options2Items);
                    // Wakes the handler; handleMessage does not inspect the message code.
                    handler.sendEmptyMessage(291);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    /**
     * This view's zone lists; GetZone fills them and the picker and its listener read them.
     */
    ArrayList<Zone> provinceItems =new ArrayList<>();
    ArrayList<ArrayList<Zone>> cityItems =new ArrayList<>();
    /**
     * Built with the constructing thread's looper, so handleMessage runs there. Any message
     * installs both lists in the picker, starts it on the first entry of each column and marks the
     * area data loaded, which lets onClick open the region picker.
     */
    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            pvOptions.setPicker(provinceItems, cityItems, true);
            pvOptions.setCyclic(true, true, true);
            pvOptions.setSelectOptions(0,0,0);
            isArealoaded=true;
        }
    };
}
