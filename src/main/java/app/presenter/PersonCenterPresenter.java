/*
 * Presenter for the personal-centre screen. It turns the view's clicks into starts of other
 * activities, and it runs login or registration through UserManager behind a loading dialog when
 * no user id is stored yet. It also drives the avatar flow: the chooser dialog returns a camera or
 * gallery result to onActivityResult, setAvatarFromPath saves a scaled copy and opens the crop
 * page, and the crop result refreshes the view. The only state it keeps is the LoadingView. Every
 * context, dialog and refresh goes through that view, and several paths cast its context to
 * Activity.
 */
package app.presenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import stat.StatManager;
import app.view.LoadingView;

import com.dz.mfxsydb.R;
import com.tormedex.AppContext;
import com.tormedex.activity.AcountSafeActivity;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.CloudBookShelfActivity;
import com.tormedex.activity.H5WebActivity;
import com.tormedex.activity.LoginActivity;
import com.tormedex.activity.person.PersonAccountActivity;
import com.tormedex.activity.person.PersonSetActivity;
import com.tormedex.crop.CropImageActivity;
import com.tormedex.dialog.AvatarSelectDialog;
import com.tormedex.dialog.TipDialog;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.TaskUrls;
import com.tormedex.pay.Listener;
import com.tormedex.utils.AccountTypeUtils;
import com.tormedex.utils.BehaviorLogUtils;
import com.tormedex.utils.ImageUtils;
import com.tormedex.utils.PreferenceUtil;
import com.tormedex.utils.StorageUtils;
import com.tormedex.utils.StorageUtil;
import com.tormedex.utils.UserManager;
import com.iss.app.IssActivity;
import com.iss.view.common.ToastUtils;

import java.io.File;
import java.util.Map;

/**
 * PersonCenterContract实现类
 */
public class PersonCenterPresenter implements PersonCenterContract {
    /**
     * Source of the context, activity and fragment, and the target of loading-dialog and refresh
     * calls. It is set once in the constructor and never replaced.
     */
    private LoadingView view;

    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams;
    private View overlayView = null;

    public PersonCenterPresenter(LoadingView view) {
        this.view = view;
    }

    /**
     * 压缩选中的图片并打开裁剪页面
     */
    private void setAvatarFromPath(String imgPath) {
        // A null or empty path, or a file that does not exist, makes the call do nothing, with no
        // toast.
        if (!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
            // The crop page writes to IMAGE_FILE_PATH, so that file's parent directory is created
            // first.
            File tmpFile = new File(AppContext.IMAGE_FILE_PATH);
            File tmpDirs = tmpFile.getParentFile();
            if (!tmpDirs.exists()) {
                tmpDirs.mkdirs();
            }
            // The image is loaded scaled to fit 480 by 800 before it is saved. In the camera case
            // the source path and the save path below are the same file, so the photo is
            // overwritten by its scaled copy.
            Bitmap bitmap = ImageUtils.loadScaledBitmap(imgPath, 480, 800);
            // If the scaled copy cannot be written, the user is asked to pick another image and no
            // crop page opens.
            if (ImageUtils.saveBitmap(bitmap, AppContext.IMAGE_FILE_SAVE_PATH)) {
                // The crop page reads IMAGE_FILE_SAVE_PATH and writes IMAGE_FILE_PATH. It is
                // started for request 162, so its result returns to the 162 case of
                // onActivityResult, and the context must be an Activity.
                Intent intent = new Intent(view.getContext(), CropImageActivity.class);
                intent.putExtra("crop", "true");
                intent.putExtra("from", AppContext.IMAGE_FILE_SAVE_PATH);
                intent.putExtra("output", AppContext.IMAGE_FILE_PATH);
                ((Activity) view.getContext()).startActivityForResult(intent, 162);
            }else{
                ToastUtils.show(view.getContext(), "无法获取该相册图片，请重新选择其他相册！", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 是否已登录
     */
    private boolean isLoggedIn() {
        // The login state comes only from the flag stored in PreferenceUtil.
        return PreferenceUtil.getInstance(view.getContext()).isLogin();
    }

    @Override
    public void showAvatarDialog() {
        // The dialog gets both the activity and the fragment that the view exposes.
        new AvatarSelectDialog(view.getActivity(), view.getFragment()).show();
    }

    /**
     * Handles the avatar request codes 160 (gallery), 161 (camera) and 162 (crop). A
     * RESULT_CANCELED result of any code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 未取消时处理返回结果
        if (resultCode != Activity.RESULT_CANCELED) {
            // 根据返回码进行相应处理
            switch (requestCode) {
                // The camera result carries no path. The photo is read from IMAGE_FILE_SAVE_PATH,
                // and only when an SD card is available.
                case 161:// 相机返回
                    if (StorageUtils.isSdCardAvailable()) {
                        setAvatarFromPath(AppContext.IMAGE_FILE_SAVE_PATH);
                    } else {
                        ToastUtils.show(view.getContext(), "没有存储卡!", Toast.LENGTH_LONG);
                    }
                    break;
                case 160:// 相册返回
                    if (data != null) {
                        String imgPath = null;
                        String intentDataString = data.getDataString();
                        alog.logMessage("intentDataString:" + intentDataString);
                        if (!TextUtils.isEmpty(intentDataString)
                                && intentDataString.startsWith("file:///")) {
                            imgPath = intentDataString.replace("file://", "");
                        } else {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            // 查询所选图片的文件路径
                            Cursor cursor = ((Activity) view.getContext()).managedQuery(data.getData(),
                                    proj, null, null, null);
                            // A null cursor, one without the DATA column or with no rows ends
                            // handling with a failure toast, and no crop page is opened.
                            if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst()) {
                                ToastUtils.show(view.getContext(), "设置头像失败!", Toast.LENGTH_SHORT);
                                // This break leaves the whole switch, so setAvatarFromPath is not
                                // reached.
                                break;
                            }
                            // 获取图片路径所在列的索引
                            int column_index = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // 将光标移至开头
                            cursor.moveToFirst();
                            // 最后根据索引值获取图片路径
                            imgPath = cursor.getString(column_index);
                        }
                        // If the DATA value is null, imgPath stays null and setAvatarFromPath does
                        // nothing.
                        setAvatarFromPath(imgPath);
                    }
                    break;
                // A finished crop refreshes the view with false. Execution then runs on into
                // default, which only breaks.
                case 162:
                    if (data != null) {
                        view.referenceToopView(false);
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void onLoginClick(String type) {
        BehaviorLogUtils.logEvent(view.getContext(), "c401", "一键登录", 1);
        // The login page is opened only when the stored login type is 2 and one-key login is
        // enabled. Otherwise the login calls run directly.
        if (PreferenceUtil.getInstance(view.getContext()).getLoginType() == 2
                && AccountTypeUtils.isOneKeyEnabled(view.getContext())) {
            BehaviorLogUtils.logEvent(view.getContext(), "p_center_menu", "person_center_login_immediately_value", 1L);
            StatManager.getInstance().trackEvent("wd", "dl", "2",null, null);
            // With a stored user id, the login page opens at once and account type 3 is saved.
            if (!TextUtils.isEmpty(PreferenceUtil.getInstance(view.getContext()).getUserId())) {
                Intent intent = new Intent(view.getContext(), LoginActivity.class);
                view.getContext().startActivity(intent);
                AccountTypeUtils.getInstance().saveAccountType(3);
            } else {
                // 尚无用户ID时先获取用户，成功后再打开登录页
                view.showLoaddingDialog("请稍候...");
                // The page opens only after the user is obtained. On failure the dialog is closed
                // and a retry toast is shown.
                UserManager.getInstance().login(view.getContext(), new Listener() {
                    @Override
                    public void onSuccess(int status, Map data) {
                        view.dismissLoaddingDialog();
                        Intent intent = new Intent(view.getContext(), LoginActivity.class);
                        view.getContext().startActivity(intent);
                        AccountTypeUtils.getInstance().saveAccountType(3);
                    }

                    @Override
                    public void onFail(Map data) {
                        view.dismissLoaddingDialog();
                        ToastUtils.show(view.getContext(), "服务器开小差了，请稍候重试...", Toast.LENGTH_SHORT);
                    }
                });
            }
        } else {
            // Both login and quickLogin are started one after the other without waiting. Either
            // success refreshes the view with true, and failures are ignored without any message.
            StatManager.getInstance().trackEvent("wd", "dl", "1",null, null);
            BehaviorLogUtils.logEvent(view.getContext(), "p_center_menu", "person_center_login_onekey_value", 1L);
            UserManager.getInstance().login(view.getContext(), new Listener() {
                @Override
                public void onSuccess(int status, Map data) {
                    view.referenceToopView(true);
                }

                @Override
                public void onFail(Map data) {
                }
            });
            //点击登录后，开始一键登录
            UserManager.getInstance().quickLogin(view.getContext(), new Listener() {
                @Override
                public void onSuccess(int status, Map data) {
                    view.referenceToopView(true);
                }

                @Override
                public void onFail(Map data) {
                }
            });
        }
    }


    /**
     * Opens the account page at once when a user id is stored. Otherwise it first runs
     * UserManager.login behind a loading dialog and opens the page only on success, showing the
     * register-failed string on failure.
     */
    @Override
    public void onRegisterClick() {
        if (!TextUtils.isEmpty(PreferenceUtil.getInstance(view.getContext()).getUserId())) {
            PersonAccountActivity.launch((Activity) view.getContext());
        } else {
            view.showLoaddingDialog("正在注册中...");
            UserManager.getInstance().login(view.getContext(), new Listener() {
                @Override
                public void onSuccess(int status, Map data) {
                    view.dismissLoaddingDialog();
                    PersonAccountActivity.launch((Activity) view.getContext());
                }

                @Override
                public void onFail(Map data) {
                    view.dismissLoaddingDialog();
                    ToastUtils.show(view.getContext(),
                            view.getContext().getString(R.string.str_register_fail),
                            Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * A logged-in user goes to the account-safety page. Anyone else goes to the login page, with
     * account type 2 saved, unlike the 3 saved by onLoginClick. IssActivity.showActivity follows
     * each start.
     */
    @Override
    public void onAccountSafeClick() {
        if (isLoggedIn()) {
            Intent intent = new Intent(view.getContext(), AcountSafeActivity.class);
            view.getContext().startActivity(intent);
            IssActivity.showActivity(view.getContext());
        } else {
            Intent intent = new Intent(view.getContext(), LoginActivity.class);
            view.getContext().startActivity(intent);
            IssActivity.showActivity(view.getContext());
            AccountTypeUtils.getInstance().saveAccountType(2);
        }
    }

    @Override
    public void onBookShelfClick() {
        Intent intent = new Intent(view.getContext(), CloudBookShelfActivity.class);
        view.getContext().startActivity(intent);
        IssActivity.showActivity(view.getContext());
        BehaviorLogUtils.logEvent(view.getContext(), "f012");
    }

    @Override
    public void onSettingClick() {
        BehaviorLogUtils.logEvent(view.getContext(), "c401",
                "系统设置", 1);
        Intent intent = new Intent(view.getContext(), PersonSetActivity.class);
        view.getContext().startActivity(intent);
        IssActivity.showActivity(view.getContext());
    }

    @Override
    public void onHelpClick() {
        BehaviorLogUtils.logEvent(view.getContext(), "c401",
                "新手帮助", 1);
        Intent intent = new Intent(view.getContext(), H5WebActivity.class);
        intent.putExtra("type", "type_help");
        intent.putExtra("title", "新手帮助");
        view.getContext().startActivity(intent);
        IssActivity.showActivity(view.getContext());
    }

    /**
     * Dials the service number when some app can handle ACTION_DIAL. Otherwise it shows the same
     * number in a cancelable tip dialog.
     */
    @Override
    public void onCallService() {
        Intent intent = new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:4001234567"));
        if (StorageUtil.isIntentAvailable(view.getContext(), intent)) {
            view.getContext().startActivity(intent);
        } else {
            new TipDialog(view.getContext()).
                    setMessage("客服电话：4001234567")
                    .setTitle("阅读助手提醒您:")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setTheme(8)
                    .show();
        }
    }

    /**
     * Opens the level page with the same URL and title extras as RechargePresenter.openLevel.
     */
    @Override
    public void onLevelClick() {
        Intent intent = new Intent(view.getActivity(), CenterDetailActivity.class);
        intent.putExtra("url", TaskUrls.getLevelUrl());
        intent.putExtra("notiTitle", "等级");
        view.getActivity().startActivity(intent);
    }
}
