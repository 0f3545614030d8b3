/*
 * Shows one image in full size from the "imageUrl" extra. The file name of that address is mapped
 * to a local path under default/geometry, and the bitmap is decoded from there. Landscape images
 * are turned to portrait. Tapping the image closes the screen.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.application.MainApplication;
import com.evreno.manager.ArServerManager;
import com.evreno.util.AssetUtils;
import com.evreno.util.ImageViewLoadUtil;
import com.evreno.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

public class DetailActivityJdShow extends BaseActivity {

	private ImageView image = null;
	private DisplayImageOptions optionsImage;
	String htmlUrl = "", htmlUrl02 = "";
	List<Map<String, Object>> dataList = null;
	int index = 1;
	private String imageUrl = null;

	private ArServerManager arServerManager;

	private MainApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_jd_show);
		mApplication = (MainApplication) getApplication();
		arServerManager = new ArServerManager();
		// A missing extra leaves imageUrl null, and LoadImage then shows nothing and sets no tap
		// listener.
		imageUrl = getIntent().getStringExtra("imageUrl");

		initDisplayImageOptions();

		initView();

		LoadImage(imageUrl);

	}

	private void initDisplayImageOptions() {
		optionsImage = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initView() {
		image = (ImageView) this.findViewById(R.id.image);
	}

	private void LoadImage(String imageUrl) {
		if (!StringUtils.isEmpty(imageUrl)) {
			// Only the file name taken from the address is used. The bitmap is read from the group
			// path that AssetUtils returns for "default/geometry/" plus that name.
			String fileName = ImageViewLoadUtil.getFilePathName(imageUrl);
			String geomertyPath = AssetUtils.getFilePathByGroup02("default/geometry/"+fileName, getApplicationContext());
			Bitmap b = BitmapFactory.decodeFile(geomertyPath);
			// decodeFile returns null while the file isn't on the phone, and nothing is shown
			// then. Landscape bitmaps are turned to portrait.
			if (b != null && b.getHeight() < b.getWidth()) {
				b = right(b);
			}
			image.setImageBitmap(b);

			// The listener is attached only when there is an address, so the close-on-tap works
			// only then.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
	}

	/**
	 * setRotate(90) turns the bitmap clockwise in screen coordinates. For example, an 800 by 600
	 * image becomes 600 wide and 800 high. The filter flag smooths the pixels during the rotation.
	 */
	private Bitmap right(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Matrix mtx = new Matrix();
		mtx.setRotate(90);
		return Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
	}
}
