package com.platform.main.sdk.haina;

import android.content.Context;

/**
 * HainaReport.init only constructs it; the rows are stored through DBCipherManager.
 */
public class HainaDBHelper {

    public HainaDBHelper(Context context) {
    }
}
