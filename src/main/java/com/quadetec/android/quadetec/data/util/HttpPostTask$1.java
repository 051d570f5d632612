package com.quadetec.android.quadetec.data.util;

import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

class HttpPostTask$1 implements Runnable {
  HttpPostTask task;

  @Override
  public void run() {
      ToastHelper.showToastRes(this.task.activity, AppResources.StringRes.server_respond_update);
  }
}
