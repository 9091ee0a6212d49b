package cn.galsavo.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Floating image button drawn in its own window. It can be dragged, snaps to a screen edge when
 * enabled, and shrinks and fades five seconds after the last touch.
 */
@SuppressLint("NewApi")
public class CustomeMovebutton extends ImageView {
    private final int IMAGE_WIDTH = 150;// 机器人的图片宽度

    private final int IMAGE_HEIGHT = 150;

    private float mTouchX;// 手指在图片中的位置x

    private float mTouchY;

    private float mStartX;// 手指按下的开始位置

    private float mStartY;

    private float x;// 手指当前的位置x

    private float y;// 手指当前位置y

    private OnClickListener mClickListener;// 点击事件

    private WindowManager.LayoutParams windowManagerParams;

    private WindowManager windowManager;// 系统的windowManager窗口属性

    private final int HANDLER_HIDE = 0;// 隐藏机器人

    private final int HANDLER_SHOW = 1;// 显示 机器人

    String externalCacheDir; // 获取app cache 目录

    private boolean isShow;// 是否显示机器人

    Point center;// 手机屏幕中心点
    int screenWidth;// 手机屏幕宽度
    int screenHeight;// 手机屏幕高度

    private boolean needAutoChange;// 是否让图片自动吸附边缘
    float lastX;
    float lastY;

    /**
     * Hide and show are posted as messages so that a pending shrink can be cancelled with
     * removeMessages when the user touches the button again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDLER_HIDE://
                    scaleImage();
                    break;
                case HANDLER_SHOW://
                    resetImage();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Any failure here is swallowed. The view may then have no window parameters, and later window
     * calls fail inside their own try blocks. A null external cache dir leaves externalCacheDir null.
     */
    public CustomeMovebutton(Context context, String imageurl, boolean needAutoChange) {
        super(context);
        try {
            isShow = false;
            this.needAutoChange = needAutoChange;
            if (context != null) {
                this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                initParams(context);
                File cacheDir = context.getExternalCacheDir();
                externalCacheDir = cacheDir == null ? null : cacheDir.toString();
            }
            setImage(imageurl);
        } catch (Exception e) {

        }
    }


    // 触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is used as the status bar height, so y is measured in
        // window coordinates.
        int statusBarHeight = frame.top;
        x = event.getRawX();
        y = event.getRawY() - statusBarHeight;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch offset within the view is kept so the button does not jump its corner
                // to the finger while dragging.
                mTouchX = event.getX();
                mTouchY = event.getY();
                mStartX = x;
                mStartY = y;
                handler.removeMessages(HANDLER_HIDE);
                handler.sendEmptyMessage(HANDLER_SHOW);
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                // Whole raw coordinates kept for updateLayout when no event is available.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                updateViewPosition();
                // The offsets are cleared only after the final position update has used them.
                mTouchY = mTouchX = 0;
                float lastMoveDx = (Math.abs(x - mStartX));
                float lastMoveDy = (Math.abs(y - mStartY));
                // Movement below 5 px on both axes counts as a tap. Anything larger is a drag and
                // triggers edge snapping instead of the click.
                if (lastMoveDx < 5 && lastMoveDy < 5) {// 认为是点击事件，执行点击操作
                    if (mClickListener != null) {
                        mClickListener.onClick(this);
                    }
                } else {// 滑动，之后更新屏幕坐标
                    updateLayout(event);
                }
                // Each touch-up restarts the five-second timer, so the button shrinks only after 5
                // s of no touch.
                handler.removeMessages(HANDLER_HIDE);
                handler.sendEmptyMessageDelayed(HANDLER_HIDE, 5000);
                break;

            default:
                break;
        }
        return true;
    }

    // 设置点击监听事件
    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    // 更新图标位置
    private void updateViewPosition() {
        // With LEFT|TOP gravity, x and y are the offset of the window's top-left corner.
        windowManagerParams.x = (int) (x - mTouchX);
        windowManagerParams.y = (int) (y - mTouchY);
        windowManager.updateViewLayout(this, windowManagerParams);
    }

    // 响应手指的抬起操作
    private void updateLayout(MotionEvent event) {
        if (needAutoChange) {
            float xMove = 0;
            float yMove = 0;
            if (event != null) {
                // The snap direction is the dominant axis of the finger's offset from the screen
                // centre. For example, a release at (900,1000) on a 1080x1920 screen gives xMove
                // 360 and yMove 40, so the button snaps right.
                xMove = event.getRawX() - center.x;
                yMove = event.getRawY() - center.y;
            } else {
                xMove = lastX - center.x;
                yMove = lastY - center.y;
            }
            if (Math.abs(xMove) >= Math.abs(yMove)) {
                if (xMove <= 0) {
                    showInLeft();
                } else {
                    showInRight();
                }
            } else {
                if (yMove <= 0) {
                    showInTop();
                } else {
                    showInBottom();
                }
            }
        }
    }

    private void showInRight() {
        try {
            // x set to the full screen width; the window manager keeps the window inside the
            // screen, so the button rests at the right edge.
            windowManagerParams.x = screenWidth;
            windowManager.updateViewLayout(this, windowManagerParams);
        } catch (Exception e) {
        }
    }

    private void showInLeft() {
        try {
            windowManagerParams.x = 0;
            windowManager.updateViewLayout(this, windowManagerParams);
        } catch (Exception e) {
        }
    }

    private void showInTop() {
        try {
            windowManagerParams.y = 0;
            windowManager.updateViewLayout(this, windowManagerParams);
        } catch (Exception e) {
        }
    }

    private void showInBottom() {
        try {
            windowManagerParams.y = screenHeight;
            windowManager.updateViewLayout(this, windowManagerParams);
        } catch (Exception e) {
        }
    }

    // 缩小图片
    private void scaleImage() {
        try {
            // 设置图片大小半径和透明度，以免影响用户观看页面
            windowManagerParams.alpha = 0.5f;
            // 150/2 gives 75 px in each direction, with integer division.
            windowManagerParams.width = IMAGE_WIDTH / 2;
            windowManagerParams.height = IMAGE_HEIGHT / 2;
            windowManager.updateViewLayout(this, windowManagerParams); // 刷新显示
        } catch (Exception e) {

        }
    }

    // 重置图片
    private void resetImage() {
        try {
            windowManagerParams.alpha = 1.0f;
            windowManagerParams.width = IMAGE_WIDTH;
            windowManagerParams.height = IMAGE_HEIGHT;
            windowManager.updateViewLayout(this, windowManagerParams);
        } catch (Exception e) {

        }
    }

    // 显示机器人
    public void showButton() {
        try {
            // The isShow flag prevents a second addView, which would throw for a view that is
            // already attached. It is set after addView, so a failed addView is tried again.
            if (!isShow) {
                windowManager.addView(this, windowManagerParams);
                isShow = true;
                handler.sendEmptyMessage(HANDLER_SHOW);
                handler.removeMessages(HANDLER_HIDE);
                handler.sendEmptyMessageDelayed(HANDLER_HIDE, 5000);
            }
        } catch (Exception e) {

        }
    }

    // 隐藏机器人
    public void hideButton() {
        try {
            if (isShow) {
                isShow = false;
                windowManager.removeView(this);
                handler.removeMessages(HANDLER_HIDE);
            }
        } catch (Exception e) {

        }
    }

    public boolean isShowPanda() {
        return isShow;
    }

    /**
     * 加载图片，不对图片属性进行处理了
     *
     * @param url
     */
    private void setImage(String url) {
        Picasso.with(getContext()).load(url).into(this);
    }


    /**
     * Looks for a cached file named after the last URL path segment. URLs that share that segment
     * share the cache file.
     */
    private Bitmap getInternetPicture(String UrlPath) {
        Bitmap bm = null;
        try {
            // 获取连接
            HttpURLConnection conn = null;
            File myCaptureFile = null;
            if (!TextUtils.isEmpty(getCacheDir())) {
                myCaptureFile = new File(getCacheDir(), getFileName(UrlPath));
            }
            if (myCaptureFile == null || !myCaptureFile.exists()) {
                // 把传过来的路径转成URL
                URL url = new URL(UrlPath);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // 使用GET方法获取
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                conn.connect();
                int code = conn.getResponseCode();
                // Only an HTTP 200 response is saved and decoded. Any other status returns null
                // through getBitmap.
                if (code == 200) {
                    InputStream is = conn.getInputStream();
                    File file = new File(getCacheDir(), getFileName(UrlPath));
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] b = new byte[1024];
                    int len = 0;
                    while ((len = is.read(b)) != -1) {
                        fos.write(b, 0, len);
                    }
                    fos.close();
                    is.close();
                    bm = BitmapFactory.decodeFile(file.getAbsolutePath());

                }
            } else {
                bm = BitmapFactory.decodeFile(myCaptureFile
                        .getAbsolutePath());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getBitmap(bm, IMAGE_WIDTH, IMAGE_HEIGHT);
    }

    private Bitmap getBitmap(Bitmap bitmap, int screenWidth, int screenHight) {
        if (bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) screenWidth / w);
        float scaleHeight = ((float) screenHight / h);
        // The width factor is used on both axes, so the aspect ratio is kept and the height can
        // differ from the requested height. A 300x600 bitmap becomes 150x300.
        matrix.postScale(scaleWidht, scaleWidht);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        // 压缩后图片的宽和高以及kB大小均会变化
        // 释放原始图片占用的内存，防止出现OOM
        if (bitmap != null && !bitmap.equals(newbmp) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return newbmp;
    }

    private String getCacheDir() {
        return externalCacheDir;
    }

    private String getFileName(String path) {
        int index = path.lastIndexOf("/");
        return path.substring(index + 1);
    }

    // 初始化悬浮窗口参数
    @SuppressWarnings("deprecation")
    private void initParams(Context mContext) {
        // Parameters are built only once, so screen size and centre stay at their first-measured
        // values after a rotation.
        if (windowManagerParams != null) {
            return;
        }
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        center = new Point(screenWidth / 2, screenHeight / 2);

        windowManagerParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION needs an activity window token, so the view can only be added over an
        // activity.
        windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 设置window
        // type
        windowManagerParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // 设置Window flag
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 调整悬浮窗口至左上角
        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值
        windowManagerParams.x = screenWidth;
        // The starting position is the right edge at half the screen height.
        windowManagerParams.y = screenHeight / 2;
        // 设置悬浮窗口长宽数据
        windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

}
