/*
 * Stores and reads the login account and the password digest as files in the app's private
 * storage, and picks built-in accounts and keys from the product, market and telecom flags in
 * Quadetec. Account text is written to Account.dat by saveAccount and read back through
 * getAccountId, which checks fixed accounts, the device ID and PreferenceStore before it falls
 * back to the file. Password bytes reach Password.dat either hashed from raw input or decoded from
 * a 64-character hex digest. loadPassword reads them back and uses deriveFallbackKey when the file
 * is absent or unreadable, or when the layout flag says so. Small flag files are read as "1"/"0"
 * text, each with its own default.
 */
package com.quadetec.android.quadetec.data.util;

import android.content.Context;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 帳號與密碼的本機儲存工具。
 * 帳密以檔案方式存於內部儲存。
 */
public class CredentialStore {

    // ---- 驗證狀態 ----
    public static boolean matchesStoredAccount() {
        // Only the device ID side is trimmed and lower-cased. getAccountId is compared exactly as
        // returned, so a match needs that value to already be in that form.
        if (getNormalizedDeviceId().equals(getAccountId())) {
            return true;
        }
        return false;
    }

    /** The user logged out or a login is required first: no automatic login. */
    public static boolean isLoginSuspended() {
        return PreferenceStore.getInstance(Quadetec.getAppContext()).isLoginSuppressed();
    }

    /** The server reported the service expired (auth 402). */
    public static boolean isLoginExpired() {
        // Only state 1 counts as expired. Every other stored value reads as not expired.
        return PreferenceStore.getInstance(Quadetec.getAppContext()).getServiceExpiredState() == 1;
    }

    public static boolean hasValidStoredAccount() {
        // Checks only the shape of whichever account getAccountId selects, not whether that
        // account exists anywhere else.
        return isValidEmail(getAccountId());
    }


    // ---- 裝置識別 ----
    public static String getNormalizedDeviceId() {
        // toLowerCase() without a locale argument uses the device's default locale.
        return SystemUtils.getDeviceId().trim().toLowerCase();
    }


    public static boolean isValidEmail(String email) {
        String[] parts = email.split("@");
        if (parts.length == 2 && parts[0].length() > 0) {
            String[] domainParts = parts[1].split("\\.");
            if (domainParts.length >= 2) {
                for (String domainPart : domainParts) {
                    if (domainPart.length() == 0) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    // ---- 預設帳號/密碼存取 ----

    public static boolean saveAccount(String account) {
        // Always returns true. A failed write is reported only by the toast inside
        // writeTextToFile.
        writeTextToFile(Quadetec.getAppContext(), "Account.dat", account);
        return true;
    }

    public static boolean savePassword(String rawValue) {
        // Unless shouldShowTrendMenu is true, input longer than 10 characters is cut to its first
        // 10 before hashing, so "abcdefghijKL" and "abcdefghij" store the same digest. The file
        // holds the raw digest bytes, not hex.
        byte[] hashedBytes = CryptoUtil.sha256(!Quadetec.shouldShowTrendMenu()
                && rawValue != null
                && rawValue.length() > 10
                ? rawValue.substring(0, 10)
                : rawValue);
        writeBytesToFile(Quadetec.getAppContext(), "Password.dat", hashedBytes);
        return true;
    }

    // ---- 另存的密碼檔存取 ----

    public static byte[] readSavedPasswordBytes() {
        try {
            // Existence is checked first so a missing file yields an empty array instead of an
            // exception from openFileInput.
            File file = new File(Quadetec.getAppContext().getFilesDir(),  "");

            if (!file.exists()) {
                return new byte[0];
            }

            // The result is always 32 long, whatever the file size, and comes from one read call.
            // Positions the read did not fill stay zero.
            byte[] passwordBytes = new byte[32];
            FileInputStream fis = Quadetec.getAppContext().openFileInput( "");
            fis.read(passwordBytes);
            fis.close();
            return passwordBytes;

        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure returns the same empty array as a missing file.
            return new byte[0];
        }
    }

    public static boolean hasSavedPasswordBytes() {
        File file = new File(Quadetec.getAppContext().getFilesDir(),  "");
        return file.exists();
    }

    // ---- 密碼同步 ----

    public static void savePasswordHash(String hashHex) {
            // The account is overwritten with the normalized device ID, so the Account.dat branch
            // of getAccountId then returns exactly what matchesStoredAccount compares against.
            saveAccount(getNormalizedDeviceId());
            // The hex is decoded without a length check. The same bytes go to Password.dat and to
            // the second file that readSavedPasswordBytes reads and restorePassword copies back.
            byte[] hashBytes = hexToBytes(hashHex);
            writeBytesToFile(Quadetec.getAppContext(), "Password.dat", hashBytes);
            writeBytesToFile(Quadetec.getAppContext(), "", hashBytes);
    }

    public static void restorePassword() {
            saveAccount(getNormalizedDeviceId());
            // When the second copy is missing or unreadable, the empty array is written.
            // Password.dat then exists with zero length, and loadPassword reads it as 32 zero
            // bytes instead of using the fallback key.
            byte[] hashBytes = readSavedPasswordBytes();
            writeBytesToFile(Quadetec.getAppContext(), "Password.dat", hashBytes);
    }

    public static void saveAccountPassword(String account, String hashedPassword) {

        // A hex SHA-256 digest is 64 characters. Any other length, or an account that fails
        // isValidEmail, makes the method return without writing anything.
        if (hashedPassword.length() != 64) {
            return;
        }
        if (!isValidEmail(account)) {
            return;
        }

        saveAccount(account);
        byte[] hashBytes = hexToBytes(hashedPassword);
        writeBytesToFile(Quadetec.getAppContext(), "Password.dat", hashBytes);
    }

    // ---- 十六進位 <-> byte[] 工具 ----

    public static byte[] hexToBytes(String hex) {
        // Each pair of hex characters becomes one byte, high digit first. "3fA0" gives 3*16+15 =
        // 63 and 10*16+0 = 160, stored as bytes 63 and -96. Both letter cases parse. An odd length
        // throws StringIndexOutOfBoundsException on the last pair. A non-hex character is not
        // rejected: Character.digit returns -1 and that enters the arithmetic.
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }


    // ---- 各產品與市場的固定帳號 ----

    private static String presetUsAccount() {
        return String.valueOf(new char[]{});
    }

    private static String presetChinaAccount() {
        return String.valueOf(new char[]{});
    }

    private static String patternTipsTaiwanAccount() {
        return String.valueOf(new char[]{});
    }

    private static String patternTipsUsAccount() {
        return String.valueOf(new char[]{});
    }

    private static String patternTipsChinaAccount() {
        return String.valueOf(new char[]{});
    }

    private static String divergenceTipsTaiwanAccount() {
        return String.valueOf(new char[]{});
    }

    private static String divergenceTipsUsAccount() {
        return String.valueOf(new char[]{});
    }

    private static String divergenceTipsChinaAccount() {
        return String.valueOf(new char[]{});
    }

    // ---- 業務取值 ----

    public static String getAccountId() {
        // Order matters. The fixed accounts for the divergence and pattern tips products are
        // checked first, then the preset account for the US or China market. A preset product in
        // any other market falls through to the later branches.
        if (Quadetec.isDivergenceTipsProduct() && Quadetec.isTaiwanMarket()) {
            return divergenceTipsTaiwanAccount();
        } else if (Quadetec.isDivergenceTipsProduct() && Quadetec.isUsMarket()) {
            return divergenceTipsUsAccount();
        } else if (Quadetec.isDivergenceTipsProduct() && Quadetec.isChinaMarket()) {
            return divergenceTipsChinaAccount();
        } else if (Quadetec.isPatternTipsProduct() && Quadetec.isTaiwanMarket()) {
            return patternTipsTaiwanAccount();
        } else if (Quadetec.isPatternTipsProduct() && Quadetec.isUsMarket()) {
            return patternTipsUsAccount();
        } else if (Quadetec.isPatternTipsProduct() && Quadetec.isChinaMarket()) {
            return patternTipsChinaAccount();
        }
        if (Quadetec.isPresetAccountProduct() && Quadetec.usesPresetAccount()) {
            if (Quadetec.isUsMarket()) {
                return presetUsAccount();
            }
            if (Quadetec.isChinaMarket()) {
                return presetChinaAccount();
            }
        }
        // The FetCht telecom build returns the raw device ID, without the trimming and
        // lower-casing of getNormalizedDeviceId.
        if (Quadetec.isFetChtTelecom()) {

            return SystemUtils.getDeviceId();
        } else if (!PreferenceStore.getInstance(Quadetec.getAppContext()).getAccountType().equals(getDefaultAccountType()) && Quadetec.isTrendProduct()) {
            return PreferenceStore.getInstance(Quadetec.getAppContext()).getAccountName();
        } else {

            // A missing Account.dat yields an empty string, which isValidEmail rejects.
            return readTextFile(Quadetec.getAppContext(), "Account.dat");
        }
    }

    public static String getModifyTime() {
        // Like all readTextFile results, this is capped at 100 characters.
        return readTextFile(Quadetec.getAppContext(), "modifyTime.dat");
    }

    // ---- 檔案 I/O ----

    public static void writeBytesToFile(Context ctx, String fileName, byte[] data) {
        try {
            // MODE_PRIVATE replaces any existing content, so each call rewrites the whole file.
            FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                fos.write(data);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Failures are not passed to the caller. The only sign is the saveFail toast.
                ToastHelper.showToastRes(ctx, AppResources.StringRes.saveFail);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastHelper.showToastRes(ctx, AppResources.StringRes.saveFail);
        }
    }

    public static void writeTextToFile(Context ctx, String fileName, String text) {
        try {
            FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            // The writer uses the platform default charset, which is also what readTextFile's
            // InputStreamReader decodes with.
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            writer.write(text);
            writer.flush();
            writer.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            ToastHelper.showToastRes(ctx, AppResources.StringRes.saveFail);
        }
    }

    // ---- 讀取時的取捨決策（fallback key 推導）----

    private static byte[] deriveFallbackKey() {
        // The FetCht key comes from the device ID. The first 8 digits and the next 6 are added,
        // put through one linear congruential step modulo 32768, and cut to four digits. For
        // "12345678901234", 12345678 + 901234 = 13246912. (13246912*1103515245 + 12345) mod 32768
        // = 3833, and 3833 mod 10000 stays 3833. That number is formatted and hashed. The long
        // product does not overflow for these sizes.
        if (Quadetec.isFetChtTelecom()) {
            try {
                String storedDeviceId = SystemUtils.getDeviceId();
                long kLeft  = Integer.parseInt(storedDeviceId.substring(0, 8));
                long kRight = Integer.parseInt(storedDeviceId.substring(8, 14));

                // 以裝置 ID 兩段數字做線性同餘運算，取四位數
                long tmp_key = kLeft + kRight;
                long y  = ((tmp_key) * 1103515245L + 12345L) % 32768L;
                        y = y % 10000L;

                String keySource = String.format("", (int) y);
                return CryptoUtil.sha256(keySource);

            } catch (NumberFormatException e) {
                // An ID with non-digits in those positions, or one shorter than 14 characters,
                // gives an empty key instead of an exception.
                return new byte[0];
            } catch (StringIndexOutOfBoundsException e) {
                return new byte[0];
            }
        }
        // The other builds hash a fixed source chosen by product and market. The final else covers
        // every combination not listed, so these branches always return a digest.
        if (Quadetec.isPatternTraderFamily() && Quadetec.isUsMarket()) {

            String keySource = String.valueOf(new char[]{});
            return CryptoUtil.sha256(keySource);
        } else if (Quadetec.isPatternTraderFamily() && Quadetec.isChinaMarket()) {

            String keySource = String.valueOf(new char[]{});
            return CryptoUtil.sha256(keySource);
        } else if (Quadetec.isDivergenceTipsProduct() && Quadetec.isTaiwanMarket()) {

            String keySource = String.valueOf(new char[]{});
            return CryptoUtil.sha256(keySource);
        } else if (Quadetec.isDivergenceTipsProduct() && Quadetec.isUsMarket()) {

            String keySource = String.valueOf(new char[]{});
            return CryptoUtil.sha256(keySource);
        } else if (Quadetec.isDivergenceTipsProduct() && Quadetec.isChinaMarket()) {

            String keySource = String.valueOf(new char[]{});
            return CryptoUtil.sha256(keySource);
        } else if (Quadetec.isPatternTipsProduct() && Quadetec.isTaiwanMarket()) {

            String keySource = String.valueOf(new char[]{});
            return CryptoUtil.sha256(keySource);

        } else if (Quadetec.isPatternTipsProduct() && Quadetec.isUsMarket()) {

            String keySource = String.valueOf(new char[]{});
            return CryptoUtil.sha256(keySource);

        } else if (Quadetec.isPatternTipsProduct() && Quadetec.isChinaMarket()) {

            String keySource = String.valueOf(new char[]{});
            return CryptoUtil.sha256(keySource);

        } else if (Quadetec.isTrendProduct() && Quadetec.isUsMarket()) {
            String keySource = String.valueOf(new char[]{});
            return CryptoUtil.sha256(keySource);
        } else if (Quadetec.isTrendProduct() && Quadetec.isChinaMarket()) {
            String keySource = String.valueOf(new char[]{});
            return CryptoUtil.sha256(keySource);
        } else {

            String keySource = String.valueOf(new char[]{});
            return CryptoUtil.sha256(keySource);
        }
    }

    // ---- 密碼檔案 ----

    public static boolean hasPasswordFile() {
        File file = new File(Quadetec.getAppContext().getFilesDir(), "Password.dat");
        return file.exists();
    }

    public static byte[] loadPassword() {
        try {
            File file = new File(Quadetec.getAppContext().getFilesDir(), "Password.dat");

            // A missing Password.dat falls back to the derived key instead of returning empty.
            if (!file.exists()) {
                return deriveFallbackKey();
            }

            // The stored file is read only when needsSpecialLayout is false or the build is
            // FetCht. A special-layout build of any other kind uses the derived key even when
            // Password.dat exists.
            if (!Quadetec.needsSpecialLayout() || Quadetec.isFetChtTelecom()) {
              // 32 bytes matches a SHA-256 digest. A shorter file leaves trailing zeros.
              byte[] passwordBytes = new byte[32];
              FileInputStream fis = Quadetec.getAppContext().openFileInput("Password.dat");
              fis.read(passwordBytes);
              fis.close();
              return passwordBytes;
            } else {
                return deriveFallbackKey();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // I/O errors also fall back to the derived key.
            return deriveFallbackKey();
        }
    }


    // ---- 文字檔讀取系列 ----

    public static String readTextFile(Context ctx, String fileName) {
        String result = "";
        // One read call fills at most 100 characters, so longer content is cut. Non-NUL characters
        // are counted over the whole buffer and that many are copied from the start. For "abc",
        // slots 0 to 2 are filled, charCount is 3 and the result is "abc". This matches the read
        // length only while the text has no embedded NULs.
        char[] buffer = new char[100];
        int charCount = 0;
        try {
            File file = new File(ctx.getFilesDir(), fileName);

            if (!file.exists()) {
                return "";
            }

            FileInputStream fis = ctx.openFileInput(fileName);
            InputStreamReader reader = new InputStreamReader(fis);
            reader.read(buffer);

            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] != '\0') {
                    charCount += 1;
                }
            }

            result = String.copyValueOf(buffer, 0, charCount);
            reader.close();
            fis.close();

        } catch (IOException e) {
            // After an I/O error the method returns whatever result held, normally the empty
            // string.
            e.printStackTrace();
        }

        return result;
    }

    public static boolean readFlagDefaultTrue(Context ctx, String fileName) {
        String result = "";
        // This reads the same way as readTextFile, with a 15-character buffer.
        char[] buffer = new char[15];
        int charCount = 0;
        try {
            File file = new File(ctx.getFilesDir(), fileName);

            if (!file.exists()) {

                return true;
            }

            FileInputStream fis = ctx.openFileInput(fileName);
            InputStreamReader reader = new InputStreamReader(fis);
            reader.read(buffer);

            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] != '\0') {
                    charCount += 1;
                }
            }

            result = String.copyValueOf(buffer, 0, charCount);
            reader.close();
            fis.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only exactly "1" or "0" is understood. "1\n", other text, a missing file or a read error
        // all give true.
        if (result.equals("1")) {
            return true;
        } else if (result.equals("0")) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean readFlagDefaultFalse(Context ctx, String fileName) {
        String result = "";
        char[] buffer = new char[15];
        int charCount = 0;

        try {
            File file = new File(ctx.getFilesDir(), fileName);

            if (!file.exists()) {

                return false;
            }

            FileInputStream fis = ctx.openFileInput(fileName);
            InputStreamReader reader = new InputStreamReader(fis);
            reader.read(buffer);

            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] != '\0') {
                    charCount += 1;
                }
            }

            result = String.copyValueOf(buffer, 0, charCount);
            reader.close();
            fis.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only an exact "1" gives true. Every other case, including a missing file, gives false.
        if (result.equals("1")) {
            return true;
        } else if (result.equals("0")) {
            return false;
        } else {
            return false;
        }
    }

    public static boolean isAutoConnectEnabled() {
        // Auto connect stays on unless AutoConnect.dat holds exactly "0".
        return readFlagDefaultTrue(Quadetec.getAppContext(), "AutoConnect.dat");
    }

    public static boolean isAutoDetectDisplayEnabled(Context ctx) {
        // Stays off unless AutoDetectDisplay.dat holds exactly "1".
        return readFlagDefaultFalse(ctx, "AutoDetectDisplay.dat");
    }

    public static String getDeviceKey() {
            // Conditions are tested left to right and the first true one picks the array. The
            // PatternTrader US/CN check precedes the plain US check, and the US trend channel-plus
            // variant precedes generic US trend. Reordering them would change which key some
            // builds get.
            return String.valueOf((Quadetec.isPatternTraderFamily()) && Quadetec.isPatternTraderUsCn() ? new char[]{} : (Quadetec.isPatternTraderFamily()) && Quadetec.isUsMarket() ? new char[]{} : (Quadetec.isPatternTraderFamily()) && Quadetec.isTaiwanMarket() ? new char[]{} : (Quadetec.isPatternTraderFamily()) && Quadetec.isChinaMarket() ? new char[]{} : (Quadetec.isDivergenceTipsProduct()) && Quadetec.isUsMarket() ? new char[]{} : (Quadetec.isPatternTipsProduct()) && Quadetec.isUsMarket() ? new char[]{} : (Quadetec.isDivergenceTipsProduct()) && Quadetec.isTaiwanMarket() ? new char[]{} : (Quadetec.isTrendProduct()) && Quadetec.isTaiwanMarket() ? new char[]{} : (Quadetec.isTrendProduct()) && Quadetec.isChinaMarket() ? new char[]{} : (Quadetec.isTrendProduct()) && Quadetec.isUsSimplifiedCnVariant() ? new char[]{} : (Quadetec.isTrendProduct()) && Quadetec.isUsMarket() && Quadetec.isChannelPlusVariant() ? new char[]{} : (Quadetec.isTrendProduct()) && Quadetec.isUsMarket() ? new char[]{} : new char[0]);
    }

    public static String getDefaultAccountType() {
        // Taken from string resources. getAccountId compares the PreferenceStore account type
        // against this value to decide whether to use the stored account name.
        return Quadetec.getAppContext().getResources().getString(AppResources.StringRes.default_account_type);
    }


}
