/*
 * Builds one shared InterfaceActivity from a dispatcher class held in a dex file in the app's
 * private dex directory. getSDK names the dex after the app version code. It recreates the file
 * through copyDex and the native decrypt when the file is missing or its MD5 differs from the hash
 * asset, then loads the release class through a DexClassLoader. On failure it falls back to the
 * release class on the app's own class path, then to the test dispatcher, and caches the result in
 * sdk.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SDKFactory {

    static {
        // The native library provides decrypt, which copyDex calls, so it is loaded during class
        // initialisation.
        System.loadLibrary("new_sdk");
    }

    static String extLibName = "ex.bt";
    static String extLibMd5 = "ex.hash";
    static String extPath;

    static String releaseClassName = "newsdk.dispatcher.SDKDispatcher";
    static String debugClassName = "newsdk.test.dispatcher.SDKDispatcherTest";

    /**
     * Stays null until an instance is created, and each getSDK call while it is null repeats the
     * whole load.
     */
    private static InterfaceActivity sdk = null;

    public static InterfaceActivity getSDK(Activity con) {
        if (sdk != null) {
            return sdk;
        }
        BTLog.init(con);
        try {
            File dexDir = con.getDir("dex", Context.MODE_PRIVATE);
            String version = PlatformUtil.getVersionCode(con);
            // The version code in the name ties the dex to the installed build, for example
            // ext_12.dex for version code 12.
            File dexFile = new File(dexDir, "ext_" + version + ".dex");
            extPath = dexFile.getAbsolutePath();
            String extMd5 = getExtMd5(con);
            // Up to five attempts to get a dex whose md5 matches the bundled hash
            for (int i = 5; i > 0; i--) {
                // With no hash asset the dex is copied once and used without any MD5 check.
                if (extMd5 == null || extMd5.length() == 0) {
                    copyDex(con);
                    BTLog.e("BTSDK_JAVA", "extMd5 is null");
                    break;
                }
                if (!dexFile.exists()) {
                    Log.i("BTSDK_JAVA", "ext is not existed");
                    copyDex(con);
                }
                String md5 = PlatformUtil.getFileMD5(extPath);
                if (!extMd5.equals(md5)) {
                    BTLog.e("BTSDK_JAVA", "extMd5 is different i = " + (i - 1));
                    // A mismatch while i is 3 deletes the file, so the next pass copies it again.
                    // On the last pass, with i equal to 1, the file is kept and the loop ends, so
                    // that dex is still loaded below.
                    if (i - 1 > 0) {
                        dexFile.delete();
                    }
                    continue;
                }
                break;
            }
            String dexOutputDir = con.getCacheDir().getAbsolutePath();
            DexClassLoader classLoader = new DexClassLoader(extPath, dexOutputDir, null, con.getClassLoader());
            sdk = (InterfaceActivity) classLoader.loadClass(releaseClassName).newInstance();
            Log.d("BTSDK_JAVA", "use dex class");
        } catch (Exception e) {
            // Reached on any exception from the copy or the dex load.
            try {
                sdk = (InterfaceActivity) Class.forName(releaseClassName).newInstance();
                Log.d("BTSDK_JAVA", "use class");
            } catch (Exception err) {
            }
        } finally {
            // Runs after either path, and only when neither one produced an instance.
            if (sdk == null) {
                try {
                    Log.d("BTSDK_JAVA", "use test class");
                    sdk = (InterfaceActivity) Class.forName(debugClassName).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sdk;
    }

    public static Class<?> getDispatcherSDK(Context con) {
        if (sdk != null) {
            return sdk.getClass();
        }
        return null;
    }

    private static void copyDex(Context con) throws IOException {
        File dexDir = con.getDir("dex", Context.MODE_PRIVATE);
        // Clears the whole dex directory, including a dex named for another version code, before
        // writing the new copy.
        delete(dexDir);
        dexDir.mkdir();
        File encryptedFile = new File(dexDir, "tem.dex");
        InputStream inputStream = con.getAssets().open(extLibName);
        FileOutputStream fos = new FileOutputStream(encryptedFile);
        byte[] buff = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buff)) != -1) {
            fos.write(buff, 0, len);
        }
        fos.flush();
        fos.close();
        inputStream.close();
        // decrypt writes to extPath, which getSDK must set before calling this, and the temporary
        // copy is then removed.
        int result = decrypt(encryptedFile.getAbsolutePath(), extPath);
        encryptedFile.delete();
        Log.d("tag", "i=" + result);
    }

    /**
     * 解密java代码
     *
     * @param inpath  加密文件的地址
     * @param outpath 解密后要保存的地址
     */
    public static native int decrypt(String inpath, String outpath);

    static String getExtMd5(Context con) {
        try {
            // Only the first line of the hash asset is used, and any read failure returns null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getAssets().open(extLibMd5)));
            String extMd5 = reader.readLine();
            reader.close();
            return extMd5;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Deletes depth first, because a directory must be empty before its own delete succeeds.
     */
    static void delete(File file) {
        if (file == null) return;
        if (!file.exists()) return;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
