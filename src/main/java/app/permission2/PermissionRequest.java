/*
 * Drives one runtime-permission request for a fixed set of permissions and routes each outcome to
 * abstract UI callbacks. The caller invokes requestPermissions from an Activity, then forwards
 * that Activity's permission result to onRequestPermissionsResult; requestCode links the two. When
 * a rationale is needed, showRationale gets a RetryRequest that can reissue the system request or
 * fall back to onShowRationale.
 */
package app.permission2;

import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

/**
 * 一个执行权限申请的流程描述
 */
public abstract class PermissionRequest {

    /**
     * Results carrying a different code are ignored by onRequestPermissionsResult.
     */
    public final int requestCode;
    public String[] permissions = new String[0];

    /**
     * @param requestCode  代码中的请求码
     * @param permissions 权限
     */
    public PermissionRequest(int requestCode, String[] permissions) {
        this.requestCode = requestCode;
        if (permissions != null) {
            this.permissions = permissions;
        }
    }

    /**
     * 处理权限申请结果
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        if (permissions == null)
            return;
        // The branches are tested in order, so on an app targeting below API 23, missing
        // permissions always lead to onShowRationale, whatever grantResults holds.
        if (requestCode == this.requestCode) {
            // targetSdkVersion低于23 且权限未全部授予
            if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(activity, permissions))
                onShowRationale();
            else if (PermissionUtils.verifyPermissions(grantResults)) {
                // 授权成功
                onPermissionResult(true);
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
                // 用户选择了拒绝并且勾选了不再询问
                onPermanentlyDenied();
            } else {
                // 权限被拒绝
                onShowRationale();
            }
        }
    }

    /**
     * 发起权限请求
     */
    public void requestPermissions(Activity activity) {
        if (permissions == null)
            return;
        //预先判断权限集合是否全部同意
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            // Runs synchronously with no system dialog; false here means everything was granted
            // before asking, not a denial.
            onPermissionResult(false);
            return;
        }
        // 判断是否需要显示权限解释
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
            //显示解释框
            showRationale(new RetryRequest(activity, this, requestCode, permissions));
        } else {
            // The outcome arrives later through the Activity callback, which must pass the same
            // requestCode to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }


    /**
     * 拿到权限的回调
     * true 表示本次申请后授权, false 表示申请前已全部授权
     */
    public abstract void onPermissionResult(boolean success);


    /**
     * 有其中的权限但是不是全部通过  或 低版本的权限执行过程异常 调用UI
     */
    public abstract void onShowRationale();

    /**
     * 权限被拒绝 调用ui
     */
    public abstract void onPermanentlyDenied();

    /**
     * 弹出解释对话框 适用于UI框架
     */
    public abstract void showRationale(Retryable request);


    /**
     * 可取消或者重试的权限request
     */
    public static final class RetryRequest implements Retryable {
        public int requestCode = 0;
        public String[] permissions = new String[0];

        /**
         * Weak references keep a pending rationale dialog from holding the Activity or the request
         * alive; once either has been collected, retry or cancel does nothing.
         */
        public WeakReference<Activity> activityRef;
        public WeakReference<PermissionRequest> permissionRequestRef;

        public RetryRequest(Activity activity, PermissionRequest permissionRequest, int requestCode, String[] permissions) {
            this.activityRef = new WeakReference<>(activity);
            this.permissionRequestRef = new WeakReference<>(permissionRequest);
            this.requestCode = requestCode;
            this.permissions = permissions;
        }


        @Override
        public void retry() {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Skips the rationale check and goes straight to the system dialog; the result returns
            // through the usual onRequestPermissionsResult path.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        @Override
        public void cancel() {
            PermissionRequest permissionRequest = permissionRequestRef.get();
            if (permissionRequest == null) {
                return;
            }
            // Cancelling reports through onShowRationale, the same callback used for an ordinary
            // denial.
            permissionRequest.onShowRationale();
        }
    }

}
