/*
 * Runs the start-up screen. It first deletes measurement and record rows that have no name. After
 * one second it either opens the main meter screen or, on a first run, hides the splash image to
 * reveal a five-page guide. The guide's pages and its row of dot indicators are built in onCreate
 * only when the shared first-run flag is set; the adapter serves those prebuilt views, and the
 * page listener moves the highlighted dot and shows the start button on the last page. Tapping
 * that button opens the main screen, closes this one and clears the flag.
 */
package com.velrotro.imit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.R;
import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.data.manager.RecordDataDaoManager;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class WelcomeActivity extends Activity{
    private ArrayList<View> viewList;
    private Button welcome_btn;
    private ImageView welcome_iv;
    private ViewGroup group;
    private ViewPager viewPager;
    private ImageView[] imageViews;
    private ImageView imageView;
    /**
     * Decoded guide images, one per page; they are filled only on a first run.
     */
    Bitmap welcome_bit[] = new Bitmap[5];
    BitmapFactory.Options options1;
    private BluetoothConnectionManager btcManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        
        // Decode options shared by all five guide images; purgeable, input-shareable bitmaps let
        // the system reclaim pixel memory and decode again when needed.
        options1 = new BitmapFactory.Options();
        options1.inPurgeable=true;
        options1.inInputShareable=true;
        
        btcManager = BluetoothConnectionManager.getIntanse(this);
        
        group = (ViewGroup) findViewById(R.id.main_viewGroup);
        viewPager = (ViewPager) findViewById(R.id.main_viewPager);
        welcome_iv = (ImageView) findViewById(R.id.guide_iv1);
        welcome_btn = (Button) findViewById(R.id.welcome_start_btn);
        
        viewList = new ArrayList<View>();
        
        Message message = new Message();
        message.what = 777;
        
        // Message 233 is handled at once to delete nameless rows, and message 777 follows after
        // 1000 ms to leave the screen or reveal the guide, so cleanup is queued ahead of
        // navigation.
        handler.sendEmptyMessage(233);
        handler.sendMessageDelayed(message, 1000);
    
        
        imageViews = new ImageView[5];
        // Guide pages, dots and listeners exist only on a first run; otherwise viewList stays
        // empty and the 777 message moves straight to the main screen.
        if(IMitConstant.isFrist){
        	    for(int i=0;i<5;i++){ 
	                // the five guide images have consecutive resource ids
	                welcome_bit[i] = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.imit_wizard1+i), null, options1);
        	    }
                for(int i=0;i<5;i++){
	                ImageView iv_guide = new ImageView(this);
	                LinearLayout.LayoutParams guideparams = new LinearLayout.LayoutParams(
	                        LinearLayout.LayoutParams.MATCH_PARENT,
	                        LinearLayout.LayoutParams.MATCH_PARENT);
	                guideparams.gravity = Gravity.CENTER;
	                iv_guide.setLayoutParams(guideparams);
	                iv_guide.setImageBitmap(welcome_bit[i]);
	                viewList.add(iv_guide);
	          
	                
	                imageView = new ImageView(this); // 创建一个ImageView实例 小圆点图片
	                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(15, 15); // 创建一个宽高均为15 的布局
	                imageView.setLayoutParams(params);
	                imageViews[i]=imageView;
	                // The first dot starts highlighted to match page 0, which the pager shows
	                // first.
	                if (i == 0) { 
	                    imageViews[i].setBackgroundResource(R.drawable.visio_home_pages_down);
	                } else {
	                	imageViews[i].setBackgroundResource(R.drawable.visio_home_pages);
	                }
	                group.addView(imageView); // 将imageView添加到ViewGroup
	                               
                }
		                                
                // The adapter reads viewList, so it is set only after all five pages have been
                // added.
                viewPager.setAdapter(new MyAdapter()); 
                viewPager.setOnPageChangeListener(new MyListener());
		                
                // Returning true consumes every touch, so the splash image keeps touches from
                // reaching the views beneath it until the 777 message hides it.
                welcome_iv.setOnTouchListener(new View.OnTouchListener() {
		                    
		                    @Override
		                    public boolean onTouch(View v, MotionEvent event) {
		                        return true;
		                    }
		                });
		                // 设置按钮监听
                welcome_btn.setOnClickListener(new View.OnClickListener() {
		                    
		                    @Override
		                    public void onClick(View v) {
		                        Intent intent = new Intent(WelcomeActivity.this, MeterMainActivity.class);
		                        WelcomeActivity.this.startActivity(intent);
		                        WelcomeActivity.this.finish();
		                        // The static flag is cleared, so a later return to this screen in
		                        // the same process skips the guide.
		                        IMitConstant.isFrist=false;
		                    }
		                });
        	
        	}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving within the first second does not open the main screen afterwards.
        handler.removeMessages(777);
    }

    /**
     * Both messages are handled after the default dispatch. For 777 the first-run flag is read at
     * delivery time to choose between hiding the splash and navigating; 233 deletes rows whose
     * name is null through both DAO managers.
     */
    Handler handler =new Handler(){        	
    	 public void dispatchMessage(Message msg) {
    		 super.dispatchMessage(msg);
    		 if (msg.what == 777) {
	        	 if(IMitConstant.isFrist){
	        		 welcome_iv.setVisibility(View.GONE);
	        	 }else{
	        		 Intent intent = new Intent(WelcomeActivity.this,MeterMainActivity.class);
	        		 startActivity(intent);
	        		 finish();
	        	 }
    		 } else if (msg.what == 233) {
				 MeasureDataDaoManager.getInstance().deleteByNameIsNull();
				 RecordDataDaoManager.getInstance().deleteByNameIsNull();
			 }

         }
    };
    
    /**
     * Serves the prebuilt views in viewList, using each page's view itself as its key, which is
     * why isViewFromObject compares identity. With an empty viewList the pager has no pages.
     */
    class MyAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
        
        
        /**
         * Removes the view from the pager but keeps it in viewList, so swiping back adds the same
         * view again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(viewList.get(position));
        }

        /**
         * Adds the cached view for this position to the pager and returns it as the page key;
         * views are reused, never recreated.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(viewList.get(position));
            return viewList.get(position);
        }


        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is saved or restored; pages always come from viewList.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

    }
    
    
    class MyListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
           
            // Highlights the selected dot and resets every other one; for example, position 2
            // leaves index 2 highlighted and indices 0, 1, 3 and 4 normal.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position]
                        .setBackgroundResource(R.drawable.visio_home_pages_down);
                if (position != i) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.visio_home_pages);
                }
            }
            
            // Position 4 is the fifth and last guide page, the only one that shows the start
            // button.
            if(position==4){
                welcome_btn.setVisibility(View.VISIBLE);
            }else{
                welcome_btn.setVisibility(View.GONE);
            }
        }
        
    }

}
