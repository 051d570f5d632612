/*
 * Shows a share button whose dialog offers a screenshot, a fixed text or optional custom content,
 * and sends the chosen kind to one app picked from a popup list. The clicked dialog position is
 * the share type, which drives both the target query (a matching ACTION_SEND intent, filtered and
 * sorted) and shareTo, where the intent is built and started with an explicit component. The image
 * type first writes the window's drawing cache to a PNG in the cache directory and shares it
 * through FileProvider. The custom type reads the ShareContent given to setShareData, so that must
 * be set before type 2 is used.
 */
package com.quadetec.android.q98.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the button, the last built adapter and both popup styles; the adapter field is replaced on
 * every query, and the item listeners read from it.
 */
public class ShareMenu {
    private Context context;

    /**
     * Three fifths of the screen width in pixels; for example, a width of 1080 gives 648.
     */
    int maxWidth;
    PopupWindow popupWindow;
    ShareAdapter adapter;
    private ShareContent shareData;


    public View getShareButton() {
        return shareButton;
    }

    ImageButton shareButton;

    /**
     * Plain holder for the custom share; shareTo copies each non-null field into the intent, and
     * text only labels the extra dialog entry.
     */
    public static class ShareContent {
        public Uri stream;
        public String mimeType;
        public String text;
        public String subject;
        public String email;
        public Runnable onSend;

    }

    public ShareMenu(final Context context) {
        this.context = context;
        shareButton = new ImageButton(context);
        shareButton.setBackgroundResource(AppResources.DrawableRes.icon_bg);
        shareButton.setImageResource(android.R.drawable.ic_menu_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked position becomes the share type for showShareDialog, so the appended
                // custom entry reaches type 2 only when the resource array has two entries.
                ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(context, AppResources.LayoutRes.mselect_dialog_item);
                String[] shareLabels = context.getResources().getStringArray(AppResources.ArrayRes.share_list);

                if (shareData != null) {
                    // Copying into a longer array adds the custom entry only while share data is
                    // set, so without it the dialog lists the resource labels alone.
                    shareLabels = Arrays.copyOf(shareLabels, shareLabels.length + 1);
                    shareLabels[shareLabels.length - 1] = shareData.text;
                }

                for (int i = 0; i < shareLabels.length; i++) {
                    dialogAdapter.add(shareLabels[i]);
                }

                StyledAlertDialogBuilder.styleListView(new StyledAlertDialogBuilder(context, AppResources.StyleRes.BaseDialogTheme)
                        .setTitle((CharSequence) context.getResources().getString(AppResources.StringRes.share))
                        .setAdapter(dialogAdapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showShareDialog(which);
                            }
                        }).setNegativeButton(AppResources.StringRes.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                        .show());
            }
        });
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        float ratio = 3f / 5f;
        maxWidth = (int) (widthPixels * ratio);
    }

    /**
     * Builds the same kind of ACTION_SEND intent that shareTo later sends, so the listed apps are
     * the ones that accept it; type 2 reads the share data's MIME type.
     */
    private List<ResolveInfo> queryShareTargets(int type) {
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (type == 0) {
            intent.setType("image/*");
        } else if (type == 1) {
            intent.setType("text/plain");
        }else if (type == 2){
            intent.setType(shareData.mimeType);
        }
        List<ResolveInfo> share_list = pm.queryIntentActivities(intent,
                0);
        share_list = filterTargets(share_list);

        // Collections.sort is stable, so the one package that is moved to the front keeps the rest
        // in the order the package manager returned them.
        Collections.sort(share_list, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareFacebookFirst((ResolveInfo) o1,
                        (ResolveInfo) o2);
            }

            public int compareFacebookFirst(ResolveInfo lhs,
                                            ResolveInfo rhs) {
                int fb1 = lhs.activityInfo.packageName
                        .equals("com.facebook.katana") ? 1 : 0;
                int fb2 = rhs.activityInfo.packageName
                        .equals("com.facebook.katana") ? 1 : 0;
                // Yields -1 when only lhs matches (0 - 1), which puts lhs first; two matches or
                // two misses yield 0 and keep their order.
                return fb2 - fb1;
            }

        });
        return share_list;
    }

    // Keeps only the Facebook, LINE, Gmail and e-mail share targets.
    private List<ResolveInfo> filterTargets(List<ResolveInfo> list) {
        // Works on a copy so that removing entries does not shift the indexes of the list being
        // scanned.
        List<ResolveInfo> filterList = new ArrayList<ResolveInfo>(list);

        for (int i = 0; i < list.size(); i++) {
            ResolveInfo resolveInfo = list.get(i);
            String activityName = resolveInfo.activityInfo.name;

            // The package name is tested for the first value and the activity class name for the
            // rest, both by substring, so any activity whose name contains one of these values is
            // kept.
            if (resolveInfo.activityInfo.packageName.contains("com.facebook.katana")
                    || activityName
                    .contains("jp.naver.line.android.activity.selectchat.SelectChatActivity")
                    || activityName
                    .contains("Gmail")
                    || activityName
                    .contains("com.android.email")) {
                continue;
            }
            filterList.remove(resolveInfo);
        }
        return filterList;
    }

    /**
     * @param type 0: screenshot image, 1: text, 2: custom share content
     */
    public void showShareDialog(int type){
        // A new adapter and target list are built on each call, so the popup reflects the apps
        // installed at that moment.
        adapter = new ShareAdapter(context);
        List<ResolveInfo> items = queryShareTargets(type);
        adapter.setItems(items);

        ListView listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewUtils.setBackground(listView, context.getResources().getDrawable(AppResources.DrawableRes.border_background));

        listView.setAdapter(adapter);
        listView.setCacheColorHint(Color.parseColor("#FFFFFF"));
        listView.setFocusable(true);
        listView.setSelector(new ColorDrawable(0));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The popup shares with the same type it was opened with, then closes; popupWindow
                // is the instance created further down in this call.
                shareTo(adapter.getResolveInfo(position), type);
                popupWindow.dismiss();
            }
        });

        LinearLayout mainLL = new LinearLayout(context);
        mainLL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLL.setBackgroundColor(Color.TRANSPARENT);
        mainLL.addView(listView);//加入listView至main layout(mainLL)
        // The last argument makes the popup focusable, so it takes touches and key input while
        // shown.
        popupWindow = new PopupWindow(mainLL, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAtLocation(mainLL, Gravity.CENTER, 0, 0); // x y 座標
        popupWindow.update();
    }


    ListPopupWindow listPopup;
    public ListPopupWindow getListPopup() { return buildListPopup(0);}
    /**
     * Re-queries targets for the given type on every call, but the popup is created and wired only
     * once, anchored under the share button.
     */
    public ListPopupWindow buildListPopup(int type) {

        adapter = new ShareAdapter(context);
        adapter.setItems(queryShareTargets(type));

        if (listPopup == null) {
            listPopup = new ListPopupWindow(context);
            listPopup.setAnchorView(shareButton);
            listPopup.setVerticalOffset(5);
            listPopup.setAdapter(adapter);
            listPopup.setModal(true);
            listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Goes through the one-argument shareTo, so a choice made in this popup always
                    // shares the screenshot.
                    shareTo((ResolveInfo) parent.getItemAtPosition(position));
                }
            });
        }

        return listPopup;
    }

    public void shareTo(ResolveInfo info) {
        shareTo(info, 0);
    }

    /**
     * Each branch targets the chosen app directly through toComponent, so no system chooser
     * appears; a null info returns before anything is sent or dismissed.
     */
    public void shareTo(ResolveInfo info, int type) {
        if(info == null)
            return;

        if(type == 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            Uri screenshot = saveScreenshot();
            // A failed screenshot write returns here, so neither the intent nor the popup
            // dismissal below happens.
            if (screenshot == null)
                return;
            intent.putExtra(Intent.EXTRA_STREAM, screenshot);
            // Lets the receiving app read the FileProvider content URI without its own permission
            // on the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setComponent(toComponent(info));
            context.startActivity(intent);

        } else if(type == 1) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (Quadetec.isTaiwanMarket()) {
                intent.putExtra(Intent.EXTRA_TEXT, "歡迎使用神乎系列股票理財APP\n https://play.google.com/store/apps/developer?id=Example+Apps+Co.");
            }else{
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/developer?id=Example+Apps+Co.");
            }
            intent.setComponent(toComponent(info));
            context.startActivity(intent);

        } else if(type == 2) {
            // The callback runs before the intent is started, even when the target app later
            // rejects the share.
            if(shareData.onSend != null)
            shareData.onSend.run();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setComponent(toComponent(info));
            intent.setType(shareData.mimeType);
            if(shareData.subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, shareData.subject);
            if(shareData.email != null)
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{shareData.email});
            if(shareData.stream != null)
            intent.putExtra(Intent.EXTRA_STREAM, shareData.stream);
            context.startActivity(intent);

        }
        // getListPopup runs the image-type query again and returns the single cached popup, which
        // is then dismissed.
        getListPopup().dismiss();
    }

    private ComponentName toComponent(ResolveInfo info) {
        return new ComponentName(
                info.activityInfo.applicationInfo.packageName,
                info.activityInfo.name);
    }

    /**
     * 取了存檔路徑 FilePath
     */
    private String getImageCacheDir() {
        // Stays empty when the context has no cache directory; otherwise it is the absolute path
        // of an images subfolder, created on first use.
        String cacheDir = "";
        File catchBaseDir = context.getCacheDir();
        if (catchBaseDir != null) {
            File f = new File(catchBaseDir, "images");
            if (!f.exists()) {
                f.mkdir();
            }
            cacheDir = f.getAbsolutePath();
        }
        return cacheDir;
    }

    /**
     * 存檔時,給檔名
     *
     * @return 檔名字串
     */
    private String getImageFileName() {
        // The name depends only on the app, so every screenshot goes to the same file and replaces
        // the one before.
        return Quadetec.getAppName(context) + ".png";
    }

    private Bitmap shareBitmap;

    private Uri saveScreenshot() {
        // The cast requires the context to be an Activity; the decor view covers the whole window.
        View decorView = ((Activity) context).getWindow().getDecorView();
        // Dropping the old cache before enabling it makes getDrawingCache render the window as it
        // looks now.
        decorView.destroyDrawingCache();
        decorView.setDrawingCacheEnabled(true);
        shareBitmap = Bitmap.createBitmap(decorView.getDrawingCache());
        String imagePath = getImageCacheDir() + File.separator
                + getImageFileName();
        File imagefile = new File(imagePath);

        // Removes the previous screenshot of the same name before the new file is created.
        if (imagefile.exists()) {
            imagefile.delete();
        }

        try {
            imagefile.createNewFile();
            FileOutputStream imageout = new FileOutputStream(imagefile);
            // The inner finally closes the stream even when compress or flush throws, and the
            // outer catch turns any IOException into a null result.
            try {
                shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, imageout);
                imageout.flush();
            } finally {
                imageout.close();
            }

        } catch (IOException e) {

            e.printStackTrace();
            return null;

        }

        // The authority must match the manifest's FileProvider entry, and that entry must cover
        // cache/images. Otherwise getUriForFile throws IllegalArgumentException. If the write
        // above failed, null is returned instead.
        String authority = context.getPackageName() + ".provider";
        return FileProvider.getUriForFile(context, authority, imagefile);

    }

    /**
     * Feeds share targets to both popup styles; getView reads label and icon from the package
     * manager for each row.
     */
    private class ShareAdapter extends BaseAdapter {

        Context context;
        PackageManager pm;

        @Override
        public Object getItem(int position) {
            return getResolveInfo(position);
        }

        public void setItems(List<ResolveInfo> items) {
            this.items = items;
        }

        List<ResolveInfo> items;

        public ShareAdapter(Context context) {
            this.context = context;
            pm = context.getPackageManager();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public ResolveInfo getResolveInfo(int position) {
            // Returns null both when no list is set and when the position is past its end, which
            // shareTo then ignores.
            return items != null && position < items.size() ? items
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View v = convertView;
            // Row views are inflated once and reused; the holder kept in the tag saves the view
            // lookups for recycled rows.
            if (v == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(context).inflate(
                        AppResources.LayoutRes.shareitem
                        , null);
                holder.title = (TextView) v
                        .findViewById(AppResources.IdRes.title);
                holder.icon = (ImageView) v.findViewById(AppResources.IdRes.icon);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            ResolveInfo item = items.get(position);
            holder.title.setText(item.loadLabel(pm));
            holder.icon.setImageDrawable(item.activityInfo.loadIcon(pm));
            return v;
        }

        public class ViewHolder {
            ImageView icon;
            TextView title;
        }

    }

    /**
     * Setting content adds the extra dialog entry on the next button click and supplies every
     * value the type 2 paths read.
     */
    public void setShareData(ShareContent shareData) {
        this.shareData = shareData;
    }

}
