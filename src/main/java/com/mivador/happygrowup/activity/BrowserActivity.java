/*
 * Hosts a web page in a bridged WebView and answers named calls from its JavaScript. These calls
 * cover key-value storage in shared preferences, limited to pages on the same host as the starting
 * address, a share sheet, a media request, and photo capture or pick. The starting address comes
 * from intent extras in dealLogicBeforeInitView, and initView loads it before registering the
 * handlers. For photos, the handler's callback is kept in mCallBack. The chosen or captured image
 * comes back through onActivityResult and is uploaded by pushToOSS, and the first upload result is
 * sent back to the page through that saved callback.
 */
package com.mivador.happygrowup.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elvilio.jsbridge.WVJBWebView;
import com.elvilio.jsbridge.WVJBWebView.WVJBHandler;
import com.elvilio.jsbridge.WVJBWebView.WVJBResponseCallback;
import com.mivador.happygrowup.beans.AudioBean;
import com.mivador.happygrowup.beans.VideoBean;
import com.mivador.happygrowup.customview.BaseActivity;
import com.mivador.happygrowup.customview.BaseWebview;
import com.mivador.happygrowup.customview.CustomWebViewClient;
import com.mivador.happygrowup.customview.PhotoPopupWindow;
import com.mivador.happygrowup.customview.ProgressDialog_Loading;
import com.mivador.happygrowup.customview.ShareView;
import com.mivador.happygrowup.framework.callback.SimpleImpOnHttpCallBack;
import com.mivador.happygrowup.framework.request.BaseRequest;
import com.mivador.happygrowup.framework.request.RequestMaker;
import com.mivador.happygrowup.framework.spfs.SharedPrefHelper;
import com.mivador.happygrowup.open.bean.Share;
import com.mivador.happygrowup.utils.FileUtil;
import com.mivador.happygrowup.utils.OSSHelper;
import com.norrarex.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class BrowserActivity extends BaseActivity {

	/**
	 * Starts the activity with no extras, so dealLogicBeforeInitView falls back to the built-in
	 * login address.
	 */
	public static void show(Context context) {
		Intent it = new Intent(context, BrowserActivity.class);
		context.startActivity(it);
	}

	public BaseWebview myWebView;
	public String mUrl;
	public String mName;
	public String mParams;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera result from a gallery pick.
	 */
	public static final int PHOTO_REQUEST_CAREMA = 1;

	public static final int PHOTO_REQUEST_GALLERY = 2;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	/**
	 * Camera output file on external storage. It is set only when the camera option is chosen
	 * while storage is mounted, read again in onActivityResult and deleted after a successful
	 * upload.
	 */
	private File tempFile;

	/**
	 * Intent extra keys read in dealLogicBeforeInitView.
	 */
	public static final String BROWSER_URL = "url";

	public static final String BROWSER_NAME = "name";

	public static final String BROWSER_PARAMS = "params";

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_browser);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// When a bundle exists, each of the three values is taken as given and is null if its key
		// is missing. Only a bundle that is entirely absent selects the default address.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mUrl = extras.getString(BROWSER_URL);
			mName = extras.getString(BROWSER_NAME);
			mParams = extras.getString(BROWSER_PARAMS);
		} else {
			mUrl = "http://webapp.example/index.php?g=wap&m=login&a=index";
		}

	}

	@Override
	public void initView() {
		try {
			// A failure to show the loading dialog is printed and ignored, so the page still
			// loads.
			showProgressDialog("数据加载中");
		} catch (Exception e) {
			e.printStackTrace();
		}
		myWebView = findViewById(R.id.myWebView);
		myWebView.loadUrl(mUrl);
		myWebView.setWebViewClient(new CustomWebViewClient(myWebView, this));

		myWebView.registerHandler("setCacheObject", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				try {
					Log.e("JS", data.toString());
					// A page that has moved to another host gets no reply at all, because the
					// handler returns before the callback is called.
					if (!isOwnPage()) {
						return;
					}
					// Expects a JSON object with key and value fields. Any parse failure or
					// missing field is caught below and only logged, again without a reply.
					JSONObject json = JSON.parseObject(data.toString());
					String key = json.get("key").toString();
					String value = json.get("value").toString();
					SharedPrefHelper.getInstance().setValue(key, value);
					callback.callback("保存成功");
				} catch (Exception e) {
					Log.e("JS", e.getMessage());
				}

			}
		});

		myWebView.registerHandler("getCacheObject", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				Log.e("JS", data.toString());
				if (!isOwnPage()) {
					return;
				}
				JSONObject json = JSON.parseObject(data.toString());
				String key = json.get("key").toString();
				String sessionId = SharedPrefHelper.getInstance().getValue(key);
				callback.callback(sessionId);
			}
		});

		myWebView.registerHandler("deleteCacheObject", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				Log.e("JS", data.toString());
				if (!isOwnPage()) {
					return;
				}
				JSONObject json = JSON.parseObject(data.toString());
				String key = json.get("key").toString();
				// Overwrites the key with an empty string rather than removing it.
				SharedPrefHelper.getInstance().setValue(key, "");
				callback.callback("删除成功");
			}
		});

		myWebView.registerHandler("startRecording", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				Log.e("VIDEO", data.toString());
				JSONObject json = JSON.parseObject(data.toString());
				String uid = json.get("uid").toString();
				String cid = json.get("cid").toString();
				String type = json.get("type").toString();
				// Only the exact strings video and audio start a request; any other type does
				// nothing. This handler never calls the callback.
				if (type.equals("video")) {
					Log.e("VIDEO", uid);
					getVideo(uid, cid);
				} else if (type.equals("audio")) {
					getAudio(uid, cid);
				}
			}
		});
		myWebView.registerHandler("share", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {
				Log.e("JS", data.toString());
				// The dialog shown here is dismissed in both Glide outcomes below, so the share
				// sheet opens either way.
				showProgressDialog("加载中...");
				JSONObject json = JSON.parseObject(data.toString());
				final String title = json.get("title").toString();
				final String content = json.get("content").toString();
				String thumImage = json.get("thumImage").toString();
				final String webpage = json.get("webpage").toString();
				// The thumbnail is fetched as a Bitmap. On success it becomes the share image; on
				// failure the launcher icon resource is used instead, and every other share field
				// is set the same way.
				Glide.with(BrowserActivity.this).load(thumImage).asBitmap()
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource,
									GlideAnimation<? super Bitmap> glideAnimation) {
								disMissProgressDialog();
								Share share = new Share();
								share.setUrl(webpage);
								share.setContent(content);
								share.setDescription(content);
								share.setAppName(getString(R.string.app_name));
								share.setTitle(title);
								share.setAppShareIcon(R.mipmap.ic_launcher);
								share.setThumbBitmap(resource);
								ShareView shareView = new ShareView(
										BrowserActivity.this, share);
								shareView.show();
							}

							@Override
							public void onLoadFailed(Exception e,
									Drawable errorDrawable) {
								super.onLoadFailed(e, errorDrawable);
								disMissProgressDialog();
								Share share = new Share();
								share.setUrl(webpage);
								share.setContent(content);
								share.setDescription(content);
								share.setAppName(getString(R.string.app_name));
								share.setTitle(title);
								share.setAppShareIcon(R.mipmap.ic_launcher);
								share.setBitmapResID(R.mipmap.ic_launcher);
								ShareView shareView = new ShareView(
										BrowserActivity.this, share);
								shareView.show();
							}
						});
			}
		});
		myWebView.registerHandler("nativeTakePhoto", new WVJBHandler() {

			@Override
			public void request(Object data, WVJBResponseCallback callback) {

				PhotoPopupWindow photoPopupWindow = new PhotoPopupWindow(
						BrowserActivity.this);
				photoPopupWindow
						.setOnClickListener(new PhotoPopupWindow.OnClickListener() {
							@Override
							public void OnClickTakePhoto() {
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 判断存储卡是否可用，存储照片文件
								if (hasSdcard()) {
									// The camera writes the full image to this fixed file name.
									// Without mounted storage no output URI is given, and tempFile
									// keeps whatever value it had before.
									tempFile = new File(
											Environment
													.getExternalStorageDirectory(),
											PHOTO_FILE_NAME);
									Uri uri = Uri.fromFile(tempFile);
									intentFromCapture.putExtra(
											MediaStore.EXTRA_OUTPUT, uri);
								}
								startActivityForResult(intentFromCapture,
										PHOTO_REQUEST_CAREMA);
							}

							@Override
							public void OnClickPhoto() {
								Intent intentFromGallery = new Intent(
										Intent.ACTION_PICK);
								intentFromGallery.setType("image/*"); // 设置文件类型
								startActivityForResult(intentFromGallery,
										PHOTO_REQUEST_GALLERY);
							}
						});
				photoPopupWindow.showFromBottom();
				// Saved so that onDone in pushToOSS can reply to this JavaScript call once the
				// upload finishes; it stays set for later uploads.
				mCallBack = callback;
			}
		});
	}

	/** 缓存只对本应用打开的站点的页面开放 */
	private boolean isOwnPage() {
		// Compares the host of the starting address with the host of the page now shown;
		// TextUtils.equals also counts two null hosts as equal. For example, starting on one site
		// and then following a link to another site gives two different hosts, so this returns
		// false.
		return TextUtils.equals(Uri.parse(mUrl).getHost(), Uri.parse(myWebView.getUrl()).getHost());
	}

	private void getVideo(String uid, String cid) {

		// Builds the request for the given ids and sends it through getNetWorkHttp, with a
		// progress dialog handed to the callback.
		BaseRequest baseRequest = RequestMaker.getInstance().getVideo(uid, cid);
		getNetWorkHttp(baseRequest, new SimpleImpOnHttpCallBack<VideoBean>(
				showProgressDialog("", true)) {

			@Override
			public void onSuccessData(VideoBean s, String jsonStr, int count) {
			}

		});
	}

	private void getAudio(String uid, String cid) {

		BaseRequest baseRequest = RequestMaker.getInstance().getAudio(uid, cid);
		getNetWorkHttp(baseRequest, new SimpleImpOnHttpCallBack<AudioBean>(
				showProgressDialog("", true)) {

			@Override
			public void onSuccessData(AudioBean s, String jsonStr, int count) {
			}

		});
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	private WVJBWebView.WVJBResponseCallback mCallBack;

	/**
	 * Because super is not called, the system back key does nothing here; tapping the img_back
	 * view in onClickEvent is what finishes the activity.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 相册选取
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				// The gallery branch checks only that an Intent came back, not resultCode. The
				// returned content URI is turned into a file path before the upload.
				String filePath = FileUtil.getFileAbsolutePath(this, uri);
				pushToOSS(filePath);
			}

		}
		// 相机拍照

		else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
			// Storage is checked again because tempFile was only created if storage was mounted
			// when the photo was taken.
			if (hasSdcard()) {

				String filePath = FileUtil.getFileAbsolutePath(this,
						Uri.fromFile(tempFile));
				pushToOSS(filePath);
			} else {
				Toast.makeText(BrowserActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void pushToOSS(String filePath) {
		// The dialog is held in a final variable so the upload listener can dismiss it on either
		// outcome.
		final ProgressDialog_Loading dialog = showProgressDialog("上传图像中...",
				true);
		// Uploads a single path, so index 0 of the array passed to onDone belongs to this photo.
		OSSHelper.withPhoto(new String[] { filePath },
				new OSSHelper.UploadListener() {
					@Override
					public void onProgress(String filePath, int i,
							int totalCount) {

					}

					@Override
					public void onDone(String[] strings) {
						dialog.dismiss();
						showToast("上传图像成功！");
						// A reply needs both a result and a saved callback. The temp file is
						// deleted afterwards whenever tempFile has been set, whether this photo
						// came from the camera or the gallery.
						if (strings.length > 0 && mCallBack != null) {
							mCallBack.callback(strings[0]);
						}
						try {
							if (tempFile != null) {
								tempFile.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(int i) {
						// On failure the page gets no reply and tempFile is kept.
						dialog.dismiss();
						showToast("上传失败了！");
					}
				}).upload();
	}
}
