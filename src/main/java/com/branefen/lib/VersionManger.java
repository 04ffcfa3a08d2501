/*
 * Keeps a downloaded config bundle in step with the server. updateVersion sends the app id and
 * local version, stores the response's "data" object in versionJsonData and, by its "status",
 * either reports success at once or makes sure the zip is on disk (reusing it only when its MD5
 * matches, else downloading it). The zip is then unzipped into a folder named after the server
 * version, that version is recorded, and the result goes to the InitCallBack through call(). The
 * local version is the higher of the bundled asset version and the recorded one. The download
 * getters return empty strings until an updateVersion response has been stored.
 */
package com.branefen.lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;

import com.branefen.callback.InitCallBack;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.Urls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class VersionManger {

    private static VersionManger _instance;

    /**
     * Subfolder of the external cache dir that holds the version file, the downloaded zips and one
     * unzipped folder per version.
     */
    private String saveDir = "btsdkconfig";

    /**
     * Holds the last version whose zip was fully unzipped; written only by unzip after unzipFile
     * returns.
     */
    private String versionFile = "update.version";

    /**
     * The "data" object of the latest updateVersion response; null before one arrives, and then
     * every getter reading it returns "".
     */
    private JSONObject versionJsonData;


    /**
     * Created with no Looper argument, so it posts to the thread that first built the singleton;
     * call() delivers all results there.
     */
    private Handler handler = new Handler();

    /**
     * Replaced by each updateVersion call and read only when a posted result runs, so a newer call
     * takes over results still pending.
     */
    private InitCallBack callBack;

    private GamePlatform platform = GamePlatform.getInstance();

    private String payConfigFile = "channel_sdkconfig.json";




    public static VersionManger getInstance(){

        if(_instance == null){

            _instance = new VersionManger();

        }

        return _instance;
    }

    // 获取本地版本之后,再调用这个方法写入
    public void writeLoaclVersion(Context context,String newVersion){

        // FileOutputStream truncates, so the file ends up holding only newVersion; the save dir
        // must already exist, which unzipFile's mkdirs ensures in the unzip flow, otherwise the
        // exception is only printed.
        File localVersionFile = new File(getSaveDir(context),versionFile);

        try {
            if (!localVersionFile.exists()) {
                localVersionFile.createNewFile();
            }

            OutputStream out = new FileOutputStream(localVersionFile);

            out.write(newVersion.getBytes());

            out.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    public String getPayConfig(Context context){
        // Looks in the folder unzip wrote for the current local version; returns null when that
        // version was never unzipped, for example when the bundled asset version is the higher
        // one.
        File configFile = new File(getSaveDir(context) + "/" + getLoaclVersion(context), payConfigFile);
        if(configFile.exists()){
            return configFile.getAbsolutePath();
        }

        return null;
    }


    // 获取本地最新版本号
    public String getLoaclVersion(Context context){

        // Stays empty when no version has been recorded or reading it failed, which selects the
        // bundled version below.
        String updatedVer = "";

        // Used only if the "btsdkconfig.version" asset can't be read.
        String builtinVer = "1.0.0";
        try {
            File localVersionFile = new File(getSaveDir(context),versionFile);
            if(localVersionFile.exists()){
                InputStream in = new FileInputStream(localVersionFile);

                byte[] buff = new byte[in.available()];
                in.read(buff);

                in.close();

                updatedVer = new String(buff);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try{
            AssetManager am = context.getAssets();
            InputStream assetIn = am.open("btsdkconfig.version");

            byte[] bytes = new byte[assetIn.available()];
            assetIn.read(bytes);

            assetIn.close();

            builtinVer =  new String(bytes);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Example: asset "1.0.0" and recorded "1.2.0" give compareVersion -1, so "1.2.0" is
        // returned; asset "1.3" against recorded "1.2.0" returns the asset, and ties keep the
        // asset value.
        if(updatedVer.length() == 0){
            return builtinVer;
        }else {
            return compareVersion(builtinVer,updatedVer)>=0?builtinVer:updatedVer;
        }
    }

    public String getSaveDir(Context context){
        String dir = context.getExternalCacheDir().getAbsolutePath();

        dir += "/" + saveDir;

        return dir;
    }

    public String getLatestVersion(){
        if(versionJsonData != null)
            return versionJsonData.optString("version");

        return "";
    }

    public String getUnzipDir(Context context){
        // Before any updateVersion response the latest version is "", so this is the save dir
        // followed by a slash.
        return getSaveDir(context) + "/" + getLatestVersion();
    }

    public String getDownloadFileName(){
        return getLatestVersion() + ".zip";
    }



    public String getDownloadUrl(){
        if(versionJsonData != null){
            // The master URL is preferred and the slave URL is tried only when the master is
            // absent or empty; "" when neither is set.
            String masterUrl = versionJsonData.optString("master_static_path_url");
            if(!"".equals(masterUrl)){
                return masterUrl;
            }

            String slaveUrl = versionJsonData.optString("slave_static_path_url");
            if(!"".equals(slaveUrl)){
                return slaveUrl;
            }
        }
        return "";
    }


    // 2. 下载文件
    public void downloadFile(final Context context){
        HttpClient.defaultClient().downLoadFile(
                getDownloadUrl(),
                null,
                getSaveDir(context),
                getDownloadFileName(),
                new HttpCallback() {
                    @Override
                    public void onResponse(int statusCode, String content) {
                        // A statusCode of 0 is the only case treated as a finished download.
                        if(statusCode == 0){

                            String targetMd5 = getLatestMd5();

                            File zipFile = new File(getSaveDir(context), getDownloadFileName());

                            // getFileMD5 returns null on a missing file or read error, so equals
                            // fails and the md5 error path is taken.
                            String calculatedMd5 = getFileMD5(zipFile);

                            if(targetMd5.equals(calculatedMd5)){
//                                下载完成,并校验通过,解压
                                unzip(context,zipFile.getAbsolutePath());
                            }else {
//                                md5验证失败
                                call(-1,"md5 error");
                            }
                        }else {
//                            下载失败
                            call(-1,"download config error");
                        }
                    }
                }
        );


    }



    // 3. 解压zip(存放路径)
    public void unzip(Context context,String path){
        // The version is recorded and success posted only after every entry has been written
        // without an exception.
        try {
            // The version file is written only after this returns, so an interrupted unzip leaves
            // the previous version in effect for getLoaclVersion and getPayConfig.
            unzipFile(path,getUnzipDir(context));
//            复制版本号
            writeLoaclVersion(context,getLatestVersion());
            call(0, "");
        } catch (Exception e) {
            e.printStackTrace();
            call(-1,"unzip exception");
        }
    }

    public String getLatestMd5(){
        if(versionJsonData != null){
            return versionJsonData.optString("md5");
        }else {
            return "";
        }
    }

    // 1. 更新版本号
    public void updateVersion(final Context context,final InitCallBack _callBack){
        HttpParams params = new HttpParams();
        params.put("appid",platform.getAppId());
        // The server compares against the effective local version, which may be the bundled one.
        params.put("version",getLoaclVersion(context));
        params.put("os","android");

        // Stored before the request so every result posted by call(), including those from
        // downloadFile and unzip, reaches this callback.
        callBack = _callBack;


        String url = Urls.BASE_LOGIN_URL + Urls.updateVersion;

        HttpClient.defaultClient().httpGet(context, url, params, new HttpCallback() {
            @Override
            public void onResponse(int statusCode, String content) {
                try {
                    // Content that isn't JSON or lacks a "data" object throws here and is reported
                    // as -1.
                    JSONObject json = new JSONObject(content);

                    JSONObject dataJson = json.getJSONObject("data");

                    // Stored before the status check so getLatestVersion, getDownloadUrl and
                    // getLatestMd5 read this response during the download and unzip.
                    versionJsonData = dataJson;

                    // optInt yields 0 when "status" is missing, which counts as success; a
                    // negative status matches no branch and no callback is posted.
                    int status = dataJson.optInt("status");

                    if(status == 0 ||status == 2){
                        call(0,"");
                    }else if(status == 1){
                        // 下载更新zip至本地,再解压
                        // 已存在且md5相符则直接解压,否则下载
                        File zipFile = new File(getSaveDir(context), getDownloadFileName());
                        // An existing zip is unzipped directly only when its MD5 matches; a
                        // partial or stale one is downloaded again.
                        if(zipFile.exists() && getLatestMd5().equals(getFileMD5(zipFile))){
                            unzip(context,zipFile.getAbsolutePath());
                        }else {
                            downloadFile(context);
                        }
                    }else if(status > 2){
                        call(-1,"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    call(-1,"");
                }

            }
        });

    }



    /**
     * Reads the file in 1024-byte chunks into an MD5 digest; returns null when the path isn't a
     * regular file or reading fails.
     */
    public  String getFileMD5(File file) {

        if(!file.isFile() ){
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in=null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while( (len=in.read(buffer,0,1024))!= -1){
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Lowercase hex, zero-padded to 32 characters like the server's md5.
        BigInteger bigInt = new BigInteger( 1, digest.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * Any I/O error or out-of-bounds entry throws to unzip; files already written before the throw
     * stay on disk.
     */
    public  void unzipFile( String zipPath,String outputDirectory) throws Exception {

        File outputDir = new File(outputDirectory);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        // entries must stay inside the output directory
        String canonicalDir = outputDir.getCanonicalPath();
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath));
        ZipEntry zipEntry;
        String entryName = "";
        byte[] buffer = new byte[1024];
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {

            entryName = zipEntry.getName();

            File entryFile = new File(outputDirectory, entryName);
            String canonicalPath = entryFile.getCanonicalPath();

            // Example: an entry named "../a.txt" resolves to the save dir itself and throws,
            // ending the whole unzip; an entry that resolves exactly to the output dir passes the
            // first test.
            if(!canonicalPath.equals(canonicalDir) && !canonicalPath.startsWith(canonicalDir + File.separator)){
                throw new Exception("canonicalPath.startsWith " + canonicalPath );
            }


            // Directory entries are only checked; folders get created when a file inside them is
            // written, so empty folders in the zip are not recreated.
            if (!zipEntry.isDirectory()) {

                entryFile = entryFile.getParentFile();
                if (!entryFile.exists()) {
                    entryFile.mkdirs();
                }

                entryFile = new File(outputDirectory, entryName);
                entryFile.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(entryFile);
                int len;
                // ZipInputStream.read stops at the end of the current entry, so each file receives
                // only its own entry's bytes.
                while ((len = zipInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                }

                fileOutputStream.close();
            }
        }

        zipInputStream.close();

    }

    /**
     * Posting keeps every callback on the handler's thread even when the HTTP callbacks arrive
     * elsewhere.
     */
    private void call(final int status, final String msg){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(callBack != null){
                    callBack.callback(status,msg);
                }
            }
        });
    }


    //外部比较用方法。

    /**
     * 比较两个版本号
     * @param version1
     * @param version2
     * @return version1 > version2 :1
     *          version1 < version2 :-1
     *          version1 = version2 :0
     */
    public int compareVersion(String version1,String version2) {
        if (version1.equals(version2)) {
            return 0;
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int index = 0;
        int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        // Walks the common parts numerically and stops at the first differing one. Example: "1.10"
        // against "1.9" gives 0 and then 10-9=1, so the result is 1. Every part must parse as an
        // int, otherwise NumberFormatException reaches the caller.
        while (index < minLen  && (diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        // Leftover parts count only if non-zero: "1.0.0" against "1.0" returns 0, while "1.0.1"
        // against "1.0" returns 1.
        if (diff == 0) {
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }

            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

}
