/*
 * Full-screen picture viewer. doLogic reads the picture addresses, start page, titles and tap
 * coordinates from the intent, adds one dot per picture to the bottom bar, and pages through the
 * pictures with a ViewPager. Each page loads its picture with Glide and animates it in from where
 * the user tapped. The adapter works out that start point from the last two entries of
 * "coordinate" relative to the screen centre. A page change lights the matching dot, and tapping a
 * photo closes the screen.
 */
package com.eltevo.saas.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltevo.saas.R;
import com.eltevo.saas.view.ShowPicViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 主要展示点击查看大图的界面
 */
public class ShowPicActivity extends BaseActivity {
	private ShowPicViewPager vpMain;
	private LinearLayout llBottom;
	private ArrayList<String> picUrl;
	private ArrayList<Integer> coordinate;
	private ArrayList<String> title;
	/**
	 * Prefix added to every picture address. It is empty, so each "picUrl" entry is loaded as
	 * given.
	 */
	private String frontUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pic_acitivity);

		initView();
		doLogic();
	}

	/**
	 * 获得屏幕尺寸
	 *
	 */
	public Point getDisplayInfomation(){
		// Display size in pixels, used by the adapter to find the screen centre.
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		Log.d("devTest", "屏幕信息+"+point.toString());
		return point;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation is set right after super.onBackPressed finishes the screen.
		overridePendingTransition(R.anim.translateanimation,R.anim.translateanimation_out);
	}
	/**
	 * 初始化，相当于做findView操作
	 */
	private void initView(){
		vpMain = (ShowPicViewPager)findViewById(R.id.activity_show_pic_vp);
		llBottom = (LinearLayout)findViewById(R.id.activity_show_pic_llTwo);
	}

	/**
	 * Converts dp to pixels, rounding to nearest: at density 1.5, 3dp gives 4.5 + 0.5 = 5.0, so 5
	 * pixels.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 主要针对获得Intent，并根据里面的数据进行相应的设置
	 * 设置ViewPager适配器，存储的数据或图片源，点的个数
	 */
	private void doLogic(){
		Intent intent = getIntent();
		picUrl = intent.getStringArrayListExtra("picUrl");
		// With no "position" extra the viewer opens on the first picture.
		int position = intent.getIntExtra("position",0);
		title = intent.getStringArrayListExtra("title");
		coordinate = intent.getIntegerArrayListExtra("coordinate");
		// "coordinate" must hold at least two entries; the last two are the tap x and y, and fewer
		// entries make get throw.
		Log.i("devTest", "doLogic: " +String.valueOf(coordinate.get(coordinate.size() - 2)) +
		"}{" + String.valueOf(coordinate.get(coordinate.size() - 1)));
		ViewPagerPicAdapter adapter = new ViewPagerPicAdapter(this,picUrl,coordinate);

		// Dots are added in picture order, so the index of a bottom-bar child equals its page
		// index.
		for (int index=0; index<picUrl.size(); index++){
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			imageView.setImageResource(R.drawable.black_dots);
			imageView.setPadding(10,0, 10, 0);
			llBottom.addView(imageView);
		}

		vpMain.setAdapter(adapter);
		vpMain.setCurrentItem(position);
		int currentIndex = vpMain.getCurrentItem();
		// The modulo needs a non-empty picture list, because a size of zero divides by zero here.
		ImageView imageViewTemp = (ImageView) llBottom.getChildAt(currentIndex % picUrl.size());
		if(picUrl!= null) {
			for (int chiNum = 0; chiNum < picUrl.size(); chiNum++) {
				ImageView imageView = (ImageView) llBottom.getChildAt(chiNum);
				imageView.setImageResource(R.drawable.black_dots);
			}
			// Only the current page's dot is white after all dots are reset to black.
			imageViewTemp.setImageResource(R.drawable.white_dots);
		}

		// Resets every dot to black on each page change, then lights the current one.
		vpMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Guards the modulo below against an empty list.
				if(picUrl.size() > 0) {
					int currentIndex = vpMain.getCurrentItem();
					ImageView imageViewTemp = (ImageView) llBottom.getChildAt(currentIndex % picUrl.size());
					// 将所有的ImageView设置成黑色的点
					for (int index = 0; index < picUrl.size(); index++) {
						ImageView imageView = (ImageView) llBottom.getChildAt(index);
						imageView.setImageResource(R.drawable.black_dots);
					}
					imageViewTemp.setImageResource(R.drawable.white_dots);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	class ViewPagerPicAdapter extends PagerAdapter {

		private Context context;

		ArrayList<String> picUrl;
		ArrayList<Integer> coordinate;

		public ViewPagerPicAdapter(Context context, ArrayList<String> picUrl, ArrayList<Integer> coordinate) {
			this.context = context;
			this.picUrl = picUrl;
			this.coordinate = coordinate;
		}

		@Override
		public int getCount() {
			return picUrl.size();
		}

		/**
		 * Start offsets shared by every page. The animator reads them when it runs, not when it is
		 * created.
		 */
		int transX = 0;
		int transY = 0;
		ImageView image;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			//获得每个页卡的View
			View view = LayoutInflater.from(context).inflate(R.layout.viewpager_item , null);
		 	PhotoView image = (PhotoView)view.findViewById(R.id.viewpager_item_iv);
			Log.i("devTest", "instantiateItem: " +String.valueOf(coordinate.get(coordinate.size() - 2)) +
					"}{" + String.valueOf(coordinate.get(coordinate.size() - 1)));
			//一开始的坐标
			int coordinatePressx = coordinate.get(coordinate.size() - 2);
			int coordinatePressY = coordinate.get(coordinate.size() - 1);

			//屏幕的宽和高
			Point pointScreen = getDisplayInfomation();
			int pointx = pointScreen.x;
			int pointy = pointScreen.y;
			// All four branches give transX = tap x − width/2 and transY = tap y − height/2. With
			// a 1080×1920 screen and a tap at (270, 480), transX = −270 and transY = −480, so the
			// picture starts up and left of centre. If the tap lies exactly on a centre line, no
			// branch matches and the values from the last page, or 0, are kept.
			if (coordinatePressx < pointx / 2 && coordinatePressY < pointy/2 ){

				transX = -(pointx / 2 - coordinatePressx);
				transY = -(pointy /2 - coordinatePressY);
			}else if (coordinatePressx < pointx / 2 && coordinatePressY > pointy/2){
				transX = -(pointx / 2 - coordinatePressx);
				transY = -pointy / 2 + coordinatePressY;
			}else if (coordinatePressx > pointx / 2 && coordinatePressY < pointy/2){
				transX = coordinatePressx-pointx / 2 ;
				transY = coordinatePressY -(pointy /2);
			}else if (coordinatePressx > pointx / 2 && coordinatePressY > pointy/2) {
				transX = coordinatePressx - pointx / 2;
				transY = -pointy / 2 + coordinatePressY;
			}else{
				Log.i("点到中心点了", "instantiateItem: ");
			}
			Log.i("devTest", "instantiateItem: "+transX +transY);
			Log.i("devTest", "instantiateItem: "+pointScreen.x+ pointScreen.y);
			// Fades the picture in from alpha 0 and grows it from 0.3 to full scale while sliding
			// it from the tap offset to its place, all over 500 ms.
			ViewPropertyAnimation.Animator animator=new ViewPropertyAnimation.Animator() {
				@Override
				public void animate(View view) {
					view.setAlpha(0);
					AnimatorSet animatorSet = new AnimatorSet();
					ObjectAnimator alpha = ObjectAnimator.ofFloat(view,"alpha",0,1);
					ObjectAnimator translatex=null;
					translatex = ObjectAnimator.ofFloat(view, "translationX", transX, 0);
					ObjectAnimator translatey=null;
					translatey = ObjectAnimator.ofFloat(view, "translationY", transY, 0);
					ObjectAnimator scalX = ObjectAnimator.ofFloat(view,View.SCALE_X,(float)0.3,(float)1);
					ObjectAnimator scalY = ObjectAnimator.ofFloat(view,View.SCALE_Y,(float)0.3,(float)1);
					animatorSet.play(translatex).with(translatey).with(alpha).with(scalX).with(scalY);
					animatorSet.setDuration(500);
					animatorSet.start();
				}
			};
			// Shows a loading placeholder until the picture arrives, then runs the entry animation
			// on it.
			Glide.with(context)
					.load(frontUrl+picUrl.get(position))
					.placeholder(R.mipmap.isloading)
					.animate(animator)
					.into(image);

			// A single tap on the photo closes the viewer.
			image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});

			// The inflated page is added to the pager and returned as its key, which
			// isViewFromObject compares by identity.
			container.addView(view);
			return view;
		}

		/**
		 * Removes the page view that instantiateItem returned for this position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			//销毁View
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
