/*
 * Queues tracking reports, keeps them in an encrypted local table and uploads them in batches.
 * addRetention signs and queues a bean in memory. After init, one HandlerThread loop moves queued
 * beans into the database, backing off when the queue is idle. A second loop reads all stored rows
 * every ten seconds and merges their JSON-array contents into one array. It then posts that array
 * with OkHttp and deletes the rows only when the server reports success. init must run before
 * anything is stored or sent, and the class is used through the shared static instance.
 */
package com.platform.main.sdk.haina;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.branefen.http.HttpParams;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import newsdk.base.BTLog;
import newsdk.base.GameConfigObject;
import newsdk.base.LogUnitils;
import newsdk.base.PlatformUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HainaReport implements Runnable {
    private static final String TAG = "HainaReport";
    private static HainaReport hainaReport = new HainaReport();
    /**
     * Seconds the SQL loop sleeps when the queue is empty. It is reset to 0 on every insert and
     * capped at 5.
     */
    private static int wait_count = 1;
    private final int DELETE_DB = 1001;
    private final int REMOVE_VECTOR = 1002;
    private HandlerThread mSendThread = null;
    private HandlerThread mSqlThread = null;
    private Handler mSendThreadHandler = null;
    private Handler mSqlThreadHandler = null;
    private HainaDBHelper mHelper;
    /**
     * Rows read by the latest send pass. It is replaced on every pass.
     */
    private Vector<HainaBean> vector = new Vector<>();
    /**
     * In-memory queue filled by addRetention and drained by the SQL thread, oldest first.
     */
    private Vector<HainaBean> insertBean = new Vector<>();
    private DBCipherManager dbCipherManager;

    /***
     * hainaReport 实例化
     */
    public HainaReport(){
    }

    /***
     * 获取到HainaReport对象
     *
     * @return - 返回实例化的HainaReport对象
     */
    public static HainaReport getInstance(){
        return hainaReport;
    }

    /***
     * 初始化
     *
     */
    public void init(final Context context){
        try {
            // This must be set before the two loops are posted, because both loops call it.
            dbCipherManager = new DBCipherManager(context);
            mHelper=new HainaDBHelper(context);
            mSendThread = new HandlerThread("haina_send_thread");
            mSendThread.start();
            mSendThreadHandler = new Handler(mSendThread.getLooper());
            // run() loops forever, so the send thread handles nothing but this upload loop.
            mSendThreadHandler.post(this);
            mSqlThread = new HandlerThread("haina_sql_thread");
            mSqlThread.start();
            mSqlThreadHandler = new Handler(mSqlThread.getLooper());
            mSqlThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    while(true) {
                        try {
                            if (insertBean.size() > 0 ) {
                                // While beans are waiting they are inserted back to back with no
                                // sleep.
                                wait_count = 0;
                                HainaBean bean = insertBean.get(0);
                                synchronized (insertBean) {
                                    insertBean.remove(0);
                                }
                                dbCipherManager.insertData(bean);
                            } else {
                                // Example: after an insert wait_count is 0, so idle passes sleep
                                // 1, 2, 3, 4 and 5 seconds, then 5 seconds from then on.
                                wait_count = wait_count < 5 ? wait_count + 1 : wait_count;
                                Thread.sleep(wait_count * 1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Both loops are already running at this point. A request made before this line uses
            // the initial empty User-Agent, and it stays empty on API levels below both checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent =  WebSettings.getDefaultUserAgent(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                 userAgent = new WebView(context).getSettings().getUserAgentString();

            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /***
     * 添加留存数据
     *
     * @param data - 参数
     */
    public void addRetention(String data){
        // Defaults are replaced by GameConfigObject entries when present. Without a "gn" entry, gn
        // stays empty and the overload below rejects the call.
        String host = "https://track.example";
        String gn = "";
        String key = "YOUR_TRACK_KEY";
        if (GameConfigObject.getInstance().isMapKey("track_host")) {
            host = GameConfigObject.getInstance().get("track_host").toString();
        }
        if (GameConfigObject.getInstance().isMapKey("gn")) {
            gn = GameConfigObject.getInstance().get("gn").toString();
        }
        if (GameConfigObject.getInstance().isMapKey("track_key")) {
            key = GameConfigObject.getInstance().get("track_key").toString();
        }
        this.addRetention(host,gn,key,data);
    }

    /***
     * 添加留存数据
     *
     * @param data - 参数
     */
    public void addRetention(String host, String gn,String key,String data){
        if (TextUtils.isEmpty(host)
                || TextUtils.isEmpty(gn)
                || TextUtils.isEmpty(key)
                || TextUtils.isEmpty(data)) {
            BTLog.d(TAG,"打点参数不能为空");
            return;
        }
        // Stored content must keep at least its two bracket characters, because run() strips the
        // first and last character of each row.
        if (data.length() < 2) {
            BTLog.d(TAG,"打点数据长度不符合标准，至少含有[]的长度。");
            return;
        }
        String request_url = host+"/c.gif?";
        HttpParams datas = new HttpParams();
        datas.put("appId", gn);
        datas.put("data", data);
        datas.put("r", "1");
        // This signature stays only on the in-memory bean, since insertData does not store it.
        // send computes a new one for the merged batch.
        String sign = getUpSign(datas, key);
        HainaBean bean = new HainaBean();
        bean.setTimestamp("" + System.currentTimeMillis());
        bean.setUrl(request_url);
        bean.setAppid(gn);
        bean.setContent(data);
        bean.setSign(sign);
        synchronized (insertBean) {
            // This only queues the bean. It reaches the database only once init has started the
            // SQL thread.
            insertBean.add(bean);
        }
        BTLog.d(TAG,"bean:" + bean.toString());
    }

    @Override
    public void run() {
        while(true) {
            try {
                // Rows from a batch still in flight are read again here until they are deleted.
                vector = dbCipherManager.queryAllData();
                int size = vector.size();
                if (size > 0) {
                    String content = "";
                    for (int i = 0; i < size; i++) {
                        String temp_content = vector.get(i).getContent();
                        temp_content = temp_content.substring(1, temp_content.length() - 1);
                        if (i == 0) {
                            content = temp_content;
                        } else {
                            content += "," + temp_content;
                        }
                    }
                    content = "[" + content + "]";
                    // The whole batch is sent with the first row's URL and AppID. Its id is still
                    // used in the delete loop, because that loop reads the batch.
                    HainaBean bean = vector.get(0);
                    bean.setContent(content);
                    send(bean);
                }
                // The loop waits ten seconds after every pass, whether or not a send was started.
                Thread.sleep(10 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by init and sent as the User-Agent header.
     */
    private String userAgent = "";
    private void send(final HainaBean bean) {
        HttpParams params = new HttpParams();
        params.put("appId", bean.getAppid());
        params.put("data", bean.getContent());
        params.put("r", "1");
        // The key is read again from GameConfigObject on each send, using the same default as
        // addRetention.
        String key = GameConfigObject.getInstance().isMapKey("track_key")
                ? GameConfigObject.getInstance().get("track_key").toString() : "YOUR_TRACK_KEY";
        String sign = getUpSign(params, key);
        // The signature covers appId, data and r only; c is added to the form after signing.

        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("appId", bean.getAppid())
                .add("data", bean.getContent())
                .add("r", "1")
                .add("c", sign)
                .build();

        Request request = new Request.Builder()
                .url(bean.getUrl())
                .addHeader("User-Agent", userAgent)
                .post(formBody)
                .addHeader("MODEL", Build.MODEL)
                .build();
        // Asynchronous: the callbacks run on an OkHttp thread, not on the send thread. They work
        // on this batch, not on whatever a later pass has put in vector by then.
        final Vector<HainaBean> batch = vector;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only the in-memory batch is cleared. The rows stay in the database, so the next
                // pass sends them again.
                System.out.println(e.getMessage());
                BTLog.d(TAG,"移除(内存):" + batch.size());
                batch.clear();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 回调的方法执行在子线程。
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    try {
                        BTLog.i(TAG, body);
                        JSONObject json = new JSONObject(body);
                        // optInt returns 0 when error_code is missing, so a reply without that
                        // field also deletes the rows.
                        int errorCode = json.optInt("error_code");
                        if(errorCode == 0) {
                            for (int i=0;i< batch.size(); i++ ) {
                                HainaBean row = batch.get(i);
                                // Deleting each row by id keeps it out of later passes. When the
                                // reply is an error, a non-2xx status or unparseable JSON, the
                                // rows are kept and resent.
                                dbCipherManager.deleteData(String.valueOf(row.getId()));
                            }
                        } else {
                            BTLog.e(TAG,"haina 上报出错, 地址:" + bean.getUrl());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                response.close();
                batch.clear();
            }
        });
    }

    private String getUpSign(HttpParams params, String signKey){
        String sign = "";
        // Entries are sorted by key using case-sensitive String order, then joined as key=value
        // with no separator. Example: appId=g, data=[x] and r=1 give "appId=gdata=[x]r=1".
        List<Map.Entry<String, String>> entryList = new LinkedList<Map.Entry<String, String>>(params.entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> ele1, Map.Entry<String, String> ele2) {
                return ele1.getKey().compareTo(ele2.getKey());
            }
        });
        for (int i = 0; i< entryList.size(); i++) {
            sign += entryList.get(i).getKey() + "=" + entryList.get(i).getValue();
        }
        // 日志中不输出签名密钥
        LogUnitils.printLog("sign:\n" + sign);
        // The secret key is appended after the sorted pairs, and the MD5 of the whole string is
        // the signature.
        sign += signKey;
        return PlatformUtil.getMD5(sign);
    }
}
