/*
 * Keeps one TCP connection to a fixed host and port, and gathers received bytes in a public 32 KB
 * buffer that callers drain through buffer and bufferLength. Before connecting, prepareNetwork can
 * steer Android's network choice when Quadetec.isQ98SFlavorPlan() holds: it prefers Wi-Fi, and
 * when Wi-Fi is not active it may switch the preferred APN through the telephony carriers
 * provider. The static apnHost and operatorCode are set by selectCarrier and read by the later
 * helpers, so selectCarrier must run first. connect, sendPartial and disconnect synchronize on the
 * instance, while read holds a separate lock for its blocking read and takes the instance monitor
 * only to append.
 */
package com.quadetec.android.quadetec.data.client;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.quadetec.android.quadetec.Quadetec;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class SocketClient {
  private String host;
  private int port;
  private Socket socket;
  private OutputStream output;
  private DataInputStream input;
  /**
   * Received data occupies indexes 0 to bufferLength; read appends to it, and connect and
   * disconnect reset the length to zero.
   */
  public byte[] buffer = null;
  public Integer bufferLength = 0;
  /**
   * Staging area for each socket read, half the size of buffer, so a single read never takes more
   * than 16 KB.
   */
  private byte[] readBuffer = null;
  private boolean connected = false;
  /**
   * Serializes readers without holding the instance monitor, so sends and disconnects are not
   * blocked while a read waits on the socket.
   */
  private final Object lock = new Object();

  public SocketClient(String host, int port) {
    this.host = host;
    this.port = port;

    buffer = new byte[32 * 1024];
    readBuffer = new byte[16 * 1024];
  }

  /**
   * Copies only host and port; the new client gets fresh buffers and starts unconnected.
   */
  public SocketClient(SocketClient c) {
    this(c.host, c.port);
  }

  /**
   * Static and shared by every instance; both stay empty until selectCarrier assigns them.
   */
  private static String apnHost = "";
  private static String operatorCode = "";
  /**
   * Only FET_CHT and CHT assign the fields, and any other telecom type keeps the previous values;
   * under FET_CHT the SIM operator picks one of two APN and operator pairs.
   */
  private static void selectCarrier(Context c) {
    switch (Quadetec.getTelecomType()) {
      case FET_CHT:
      if ("46692".equals(getSimOperator(c))) {
          apnHost = "apn-one.carrier.example";
          operatorCode = "46692";
        }
        else {
          apnHost = "apn-two.carrier.example";
          operatorCode = "46601";
        }
        break;

      case CHT:
        apnHost = "apn-one.carrier.example";
        operatorCode = "46692";
        break;
    }
  }

  /**
   * Falls back to the numeric column of the preferred APN when TelephonyManager is missing or
   * reports an empty operator, and returns null if both give nothing.
   */
  private static String getSimOperator(Context c) {
    TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null) {
      String operator = tm.getSimOperator();
      if (operator != null && operator.length() != 0) return operator;
    }
    String op = getPreferredApn(c, "numeric");
    if (op != null && op.length() != 0) return op;
    
    return null;
  }

  private static boolean isCarrierMatched(Context c) {
    String operator = getSimOperator(c);
    return operatorCode.equals(operator);
  }

  /**
   * mcc is the first three characters and mnc the rest, so "12345" gives "123" and "45". Returns
   * the _id read back from the inserted row, or null when insert gives no URI or permission is
   * denied.
   */
  private static String insertApn(Context c) {
    try {
      String name = "QuoteApn";
      
      String numeric = getSimOperator(c);
      String mcc = numeric.length() >= 3 ? numeric.substring(0, 3) : "";
      String mnc = numeric.length() >= 3 ? numeric.substring(3, numeric.length()) : "";

      Uri uri = Uri.parse("content://telephony/carriers");
      ContentResolver cr = c.getContentResolver();
      ContentValues values = new ContentValues();
      values.put("name", name);
      values.put("apn", apnHost);
      values.put("mcc", mcc);
      values.put("mnc", mnc);
      values.put("numeric", numeric);
      Uri row = cr.insert(uri, values);
      String id = null;
      if (row != null) {
        Cursor cursor = cr.query(row, null, null, null, null);
        int idIndex = cursor.getColumnIndex("_id");
        cursor.moveToFirst();
        id = cursor.getString(idIndex);
        cursor.close();
      }
      return id;
    } catch (SecurityException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Reads the column from the last row of the preferapn view; null when there is no row or access
   * is denied.
   */
  private static String getPreferredApn(Context c, String column) {
    try {
      Uri uri = Uri.parse("content://telephony/carriers/preferapn");
      Cursor cursor = c.getContentResolver().query(uri, null, null, null, null);
      String ret = null;
      if (cursor != null) {
        if (cursor.getCount() > 0 && cursor.moveToLast()) {
          int index = cursor.getColumnIndex(column);
          ret = cursor.getString(index);
        }
        cursor.close();
      }
      return ret;
    } catch (SecurityException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Looks up an APN row by the current operatorCode and the given apn value; with several matches
   * the last one wins.
   */
  private static String queryApnId(Context c, String name) {
    Uri uri = Uri.parse("content://telephony/carriers");
    Cursor cursor = c.getContentResolver().query(uri, null,
        "numeric=? AND apn=?", new String[] { operatorCode, name }, null);
    String ret = null;
    if (cursor != null) {
      if (cursor.getCount() > 0 && cursor.moveToLast()) {
        int index = cursor.getColumnIndex("_id");
        ret = cursor.getString(index);
      }
      cursor.close();
    }
    return ret;
  }

  /**
   * Returns true when the APN is already preferred or once preferapn points at its row id. A
   * missing row gives false unless insert is true, in which case insertApn creates it first.
   */
  private static boolean setPreferredApn(Context c, String name, boolean insert) {
    try {
      String currentApn = getPreferredApn(c, "apn");
      if (currentApn == null || !currentApn.equals(name)) {
        String id = queryApnId(c, name);
        if (id == null) {
          if (insert) id = insertApn(c);
          if (id == null || id.length() == 0) return false;
        }
        
        Uri uri = Uri.parse("content://telephony/carriers/preferapn");
        ContentResolver cr = c.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("apn_id", id);
        cr.update(uri, values, null, null);
      }
    } catch (SecurityException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  private static boolean isWifiConnected(Context c) {
    ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      NetworkInfo ni = cm.getActiveNetworkInfo();
      if (ni != null) return ni.getType() == ConnectivityManager.TYPE_WIFI;
    }
    return false;
  }

  private static void preferWifi(Context c) {
    ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) { cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI); }
  }

  /**
   * Returns whether connecting should go ahead: true outside the flavor plan or on Wi-Fi, false
   * without a context, the APN switch result when the carrier matches (the dedicated APN while
   * Client is paused, "internet" otherwise), and otherwise true only while not paused.
   */
  static boolean prepareNetwork() {
    if (Quadetec.isQ98SFlavorPlan()) {
      Context c = Quadetec.getAppContext();
      if (c != null) {
        preferWifi(c);
        if (isWifiConnected(c)) { return true; }
        selectCarrier(c);
        if (isCarrierMatched(c)) {
          if (Client.isPaused()) return setPreferredApn(c, apnHost, true);
          else return setPreferredApn(c, "internet", false);
        }
        return !Client.isPaused();
      }
      return false;
    }
    return true;
  }

  public synchronized boolean connect() {
    // Reconnecting always drops the old socket first.
    if (isConnected()) disconnect();
    try {
      InetSocketAddress sockAddr = new InetSocketAddress(host, port);
      // Reset before the new stream opens so stale bytes from the old connection are not mixed in.
      bufferLength = 0;
      socket = new Socket();
      socket.connect(sockAddr, 5000);
      // The flag is set before the streams are fetched; if fetching them throws, the catch clears
      // it again through disconnect.
      setConnected(true);
      output = socket.getOutputStream();
      input = new DataInputStream(socket.getInputStream());
    }
    catch (IOException e) {
      // Closes whatever was partly opened and clears the connected flag.
      disconnect();
      e.printStackTrace();
      return false;
    }

    return true;
  }

  public boolean send(byte[] bytes) { return sendPartial(bytes, bytes.length); }

  public synchronized boolean sendPartial(byte[] bytes, int length) {
    try {
      if (!isConnected()) return false;
      if (length == bytes.length) output.write(bytes);
      else output.write(bytes, 0, length);
      output.flush();
    }
    catch (IOException e) {
      // After any write failure the connection is torn down, and later sends return false until
      // connect succeeds.
      disconnect();
      e.printStackTrace();
      return false;
    }
    return true;
  }

  public int read() {
    synchronized (lock) {
      if (!isConnected()) return -1;
      try {
        // Limited by the free space in buffer; with bufferLength 20000 this is min(16384, 12768) =
        // 12768.
        int size = Math.min(readBuffer.length, buffer.length - bufferLength);
        // A full buffer means the consumer has not drained it, so the connection is dropped.
        if (size <= 0) {
          disconnect();
          return -1;
        }

        // Local copy lets the check after the read notice a stream that was closed or replaced
        // meanwhile.
        DataInputStream in = input;
        if (in == null) return -1;

        // Blocks without the instance monitor, so send and disconnect can still run.
        int bytes = in.read(readBuffer, 0, size);
        if (bytes < 0) {
          disconnect();
          return -1;
        }
        // The instance monitor keeps the append from racing connect or disconnect resetting
        // bufferLength.
        synchronized (this) {
          // Bytes from a stream that was dropped or replaced during the read are discarded.
          if (in != input || !isConnected()) return -1;
          System.arraycopy(readBuffer, 0, buffer, bufferLength, bytes);
          bufferLength += bytes;
        }
        return bytes;
      }
      catch (SocketException e) {
        String msg = e.getMessage();
        // A message containing "closed" means the socket was already shut, so the second
        // disconnect is skipped; any other socket error tears the connection down.
        if (msg == null || !msg.toLowerCase().contains("closed")) disconnect();
        e.printStackTrace();
        return -1;
      }
      catch (IOException e) {
        disconnect();
        e.printStackTrace();
        return -1;
      }
    }
  }

  public synchronized void disconnect() {
    try {
      // The flag is cleared first so a reader woken by the close sees the connection as gone.
      setConnected(false);
      bufferLength = 0;
      if (input != null) input.close();
      if (output != null) output.close();
      if (socket != null) socket.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

	public void setConnected(boolean connected) { this.connected = connected; }
	public boolean isConnected() { return connected; }
}
