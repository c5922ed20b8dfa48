/*
 * Lets the user apply one of nine colour effects to a photo whose file path arrives in the
 * launching intent, then save the result and move on to a selection screen. The photo is decoded
 * with a sample size chosen from its file size, and its pixels are copied into an int buffer. Each
 * grid click stores the chosen effect string and asks the image SDK to run the render action,
 * which re-decodes the file, renders the effect, builds a new bitmap and posts to the handler,
 * which shows it and recycles the old one. The render action and the handler share mCurrentBitmap,
 * argb and the size fields, and both hold the action's lock while touching them; the SDK instance
 * exists only between onResume and onPause. Confirming shrinks and JPEG-compresses the bitmap
 * towards 100 KB, writes it under KeepFit/Camera on external storage and passes its path on.
 */
package com.lansavo.keepfit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavo.keepfit.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import us.pinguo.androidsdk.PGGLSurfaceView;
import us.pinguo.androidsdk.PGImageSDK;

public class EffectActivity extends Activity{
    private String    strKey = "YOUR_PGIMAGESDK_KEY";
    /**
     * Runs when the SDK is asked to render; the synchronized method locks this action object, the
     * same lock the handler takes, so the two never touch the shared bitmap, buffer and size
     * fields at once.
     */
    private PGImageSDK.PGSDKRenderAction action = new PGImageSDK.PGSDKRenderAction() {
        @Override
        public synchronized void renderAction() {
            // Re-decodes the source file so each effect starts from the original photo rather than
            // stacking on the last one, and refreshes argb, nImageWidth and nImageHeight for the
            // SDK call below.
            getImage();
            PGImageSDK mpgSDK = PGImageSDK.getCurrentInstance();
            mpgSDK.ra_setRenderType(PGImageSDK.EM_MAKE_TYPE.RENDER_NORMAL);
            System.out.println(argb);
            System.out.println(nImageWidth + "------------" + nImageHeight);

            // The three steps short-circuit: if loading the pixels, setting the effect or
            // rendering returns false, no new bitmap is made and nothing is posted.
            if (mpgSDK.ra_setImageFromARGB(0, argb,
                    nImageWidth, nImageHeight)
                    && mpgSDK.ra_setEffect(strEffect)
                    && mpgSDK.ra_make()) {
                PGImageSDK.PGColorBuffer colorBuffer = mpgSDK.ra_getMakedImage2Buffer();
                if (colorBuffer != null) {
                    // The bitmap shown so far cannot be recycled here because the view may still
                    // draw it; it is parked for the handler, which recycles it after the view
                    // switches.
                    mReleaseBitmap = mCurrentBitmap;
                    // Sizes come from the rendered buffer, not the input, and the handler relies
                    // on them to size argb for the new bitmap.
                    nImageWidth = colorBuffer.getImageWidth();
                    nImageHeight = colorBuffer.getImageHeight();
                    mCurrentBitmap = Bitmap.createBitmap(colorBuffer.getColorBuffer(),
                        nImageWidth, nImageHeight, Bitmap.Config.ARGB_8888);
                    if (mCurrentBitmap != null) {
                        // Hands display over to the handler; the message carries no data, only its
                        // arrival matters.
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        }
    };
	
	private PGGLSurfaceView  surface_view = null;
    private ImageView        mImageView = null;
    private Button           confirmEffectButton = null;
    private Button           cancelEffectButton = null;
    private String 			 strFilePath = null;
    private String 			 strEffect = "Effect=Normal";
    private Bitmap           mCurrentBitmap = null;
    private Bitmap 			 mReleaseBitmap = null;
    private GridView         filterGrid;
    private int       	     nImageWidth = 0;
    private int       	     nImageHeight = 0;
    /**
     * Index of the highlighted grid cell; -1 means none, so the first click on any cell, including
     * the original, triggers a render.
     */
    public volatile int      isSelected = -1;
    private LayoutInflater   listContainer;
    private String 			 shopID;
    private String 			 foodID;
    private String 			 shopName;
    /**
     * Effect strings in the same order as the adapter's names and thumbnails; the clicked position
     * indexes all three.
     */
    private String[] items = {"Effect=Normal","Effect=C360_LightColor_LowSatGreen","Effect=C360_LightColor_NatureWarm",
    		                  "Effect=C360_LOMO_Cold","Effect=C360_LOMO_Warm","Effect=C360_Enhance_Auto",
    		                  "Effect=C360_Enhance_Vivid","Effect=C360_Enhance_Balance","Effect=C360_Colorful_Flow"};
    private boolean[] checked = new boolean[3];
    private int[]      argb = null;
    BitmapFactory.Options options;
  /**
   * Caches a grid cell's views in its tag so reused cells skip the lookups.
   */
  class GridScoreHolder {   
	   	ImageView imageView;
	   	TextView  textView;
	   										}
   @Override
   protected void onResume() {
       super.onResume();
       getImage();
       mImageView.setImageBitmap(mCurrentBitmap);
       PGImageSDK.createInstance(this, strKey, surface_view);
   	}
	@Override
	protected void onPause() {
	    super.onPause();
	    PGImageSDK.destoryInstance();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effect_activity_layout);
		
		listContainer = LayoutInflater.from(this);
		surface_view = (PGGLSurfaceView) this.findViewById(R.id.effect_surface_view);
        mImageView = (ImageView) this.findViewById(R.id.effect_image_view);
        cancelEffectButton = (Button) this.findViewById(R.id.btn_cancel_effect);
        cancelEffectButton.setOnClickListener(cancelListener);
        filterGrid = (GridView)this.findViewById(R.id.filter_gridview);
        // One column per filter and 120 pixels per cell keep the grid on a single row: with nine
        // filters it is 1080 pixels wide.
        filterGrid.setLayoutParams(new LinearLayout.LayoutParams(filterAdapter.getCount()*120,LinearLayout.LayoutParams.WRAP_CONTENT));
        filterGrid.setNumColumns(filterAdapter.getCount());
        filterGrid.setAdapter(filterAdapter);
        filterGrid.setColumnWidth(600);
        filterGrid.setOnItemClickListener(filterListener);
        
        confirmEffectButton = (Button) this.findViewById(R.id.btn_confirm_effect);
        confirmEffectButton.setOnClickListener(confirmListener);
        
        Intent intent=getIntent();
        strFilePath = intent.getStringExtra("path");
        shopID = intent.getStringExtra("shop_id");
        foodID = intent.getStringExtra("food_id");
        shopName = intent.getStringExtra("shop_name");
        System.out.println("---------------------------" + strFilePath);
        
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        
        // Sample size is picked from the file's byte length, not its pixel size: a 1.5 MB file
        // (1,572,864 bytes) is over 1,048,576 but not 2,097,152, so it gets 3; files of 400 KB or
        // less keep the default of no sampling.
        File file = new File(strFilePath);
		System.out.println("====================="+file.length());
		if(file.length()>2048*1024){
			options.inSampleSize = 4;
		}else if(file.length()>1024*1024){
			options.inSampleSize = 3;
		}else if(file.length()>400*1024){
			options.inSampleSize = 2;
		}
    }
	private void getImage()
	{
		System.out.println(options.inSampleSize + "");
		// With inJustDecodeBounds false this both decodes and fills outWidth and outHeight with
		// the sampled bitmap's size, so argb matches the bitmap getPixels reads from.
		mCurrentBitmap = BitmapFactory.decodeFile(strFilePath, options);
		nImageWidth = options.outWidth;
        nImageHeight = options.outHeight;
        argb = new int[nImageWidth*nImageHeight];
        mCurrentBitmap.getPixels(argb,0,nImageWidth,0,0,nImageWidth,nImageHeight);
	   	
	}
	/**
	 * Re-encodes at falling JPEG quality until the output is at most 100 KB by integer division,
	 * that is under 103,424 bytes. A 150 KB first result is redone at quality 100, then 90, 80 and
	 * so on, checking the size after each pass.
	 */
	private ByteArrayOutputStream compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，把压缩后的数据存放到baos中
		int options = 100;
		while ( baos.toByteArray().length / 1024>100) {	// 循环判断如果压缩后图片是否大于100kb,大于继续压缩		
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		return baos;
	}
	/**
	 * Shrinks a bitmap in three stages: a JPEG at quality 100, redone at 50 when over 1024 KB; a
	 * bounds-only decode of that JPEG to pick a sample size; then a sampled decode whose result
	 * goes to compressImage.
	 */
	private ByteArrayOutputStream comp(Bitmap image) {  
	     
        ByteArrayOutputStream baos = new ByteArrayOutputStream();     
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
        if( baos.toByteArray().length / 1024>1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出  
            baos.reset();//重置baos即清空baos  
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中  
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
        BitmapFactory.Options newOpts = new BitmapFactory.Options();  
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了  
        newOpts.inJustDecodeBounds = true;  
        BitmapFactory.decodeStream(isBm, null, newOpts);  
        newOpts.inJustDecodeBounds = false;  
        int w = newOpts.outWidth;  
        int h = newOpts.outHeight;  
        float hh = 1200f;//这里设置高度为1200f  
        float ww = 800f;//这里设置宽度为800f  
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可  
        int be = 1;//be=1表示不缩放  
        // Landscape images are scaled by width against 800 and portrait ones by height against
        // 1200; a square image matches neither branch and keeps be at 1. For 2000x1500, 2000/800 =
        // 2.5 truncates to 2.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放  
            be = (int) (newOpts.outWidth / ww);  
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放  
            be = (int) (newOpts.outHeight / hh);  
        }  
        if (be <= 0)  {
            be = 1;  
        }
        newOpts.inSampleSize = be;//设置缩放比例  
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了  
        isBm = new ByteArrayInputStream(baos.toByteArray());  
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);  
        //压缩好比例大小后再进行质量压缩  
        return compressImage(bitmap);  
    }  

	/**
	 * Writes bytes to external storage under KeepFit/Camera, plus a subfolder when path is
	 * non-empty, creating folders as needed, and returns the full file path; returns null when
	 * storage is not mounted or a write fails. An existing file of the same name is overwritten,
	 * since FileOutputStream truncates it.
	 */
	public String SaveFileToSDCard(String path, String name, byte [] bytes)
	{
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			FileOutputStream os = null;
			// This local strFilePath shadows the field holding the source photo's path, so the
			// field is left unchanged.
			String filePathPre="", strFilePath = "";
			if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			{
				filePathPre = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KeepFit/Camera";
			}
			else
			{
				filePathPre = Environment.getDataDirectory().toString() +
                        "/KeepFit/Camera" ;
			}
			if(path == null || path.equals(""))
			{
				strFilePath = filePathPre;
			}
			else
			{
				strFilePath = filePathPre + File.separator + path ;
			}
			try
			{
				File fileDir = new File(strFilePath);
				if(!fileDir.exists())
					fileDir.mkdirs();
				strFilePath = strFilePath + File.separator + name;
				File saveFile = new File(strFilePath);
				if(!saveFile.exists())
				{
					saveFile.createNewFile();
				}

				os = new FileOutputStream(saveFile);
				os.write(bytes);
				os.close();
				return strFilePath;
			}
			catch(FileNotFoundException e)
			{
				System.out.println("SD openFileOutput - FileNotFoundException!!!");
			}
			catch(IOException e)
			{
				System.out.println("SD openFileOutput - IOException!!!");
			}
		}
		return null;
	}
	 /**
	  * Saves the current bitmap and opens the next screen; the bitmap is released only after a
	  * successful write, so a failed save leaves the preview in place for another try.
	  */
	 View.OnClickListener confirmListener = new View.OnClickListener() {    	 
	  		@Override
	  		public void onClick(View v) {
	  			if(mCurrentBitmap != null)
	  			{
	  				ByteArrayOutputStream stream = comp(mCurrentBitmap);	  				
	  				String url = SaveFileToSDCard(null,"temp_food_img.jpg",stream.toByteArray());
		  			if(StringUtils.isEmpty(url))
		  			{
		  				Toast.makeText(getApplicationContext(), R.string.tips_sdcard_cant_write, Toast.LENGTH_LONG).show();
		  			}
		  			else
		  			{
		  				// The view is cleared before recycling so it never draws a recycled
		  				// bitmap.
		  				mImageView.setImageBitmap(null);
		  				mCurrentBitmap.recycle();
		  				mCurrentBitmap = null;
		  				// A shop ID sends the image on to FoodSelect with all its context; without
		  				// one, ShopSelect is opened with the image path, plus the empty shop ID
		  				// when a food ID is present.
		  				if(!StringUtils.isEmpty(shopID))
		  				{
		  					Intent intent=new Intent(EffectActivity.this,FoodSelect.class);
		  		  			intent.putExtra("image_url", url);		  		  			
		  		  			intent.putExtra("food_id", foodID);
		  		  			intent.putExtra("shop_id", shopID);
		  		  			intent.putExtra("shop_name", shopName);
		  		            startActivity(intent);
		  				}
		  				else
		  				{
		  					if(!StringUtils.isEmpty(foodID))
			  				{
		  						Intent intent=new Intent(EffectActivity.this,ShopSelect.class);
		  						intent.putExtra("image_url", url);
			  		  			intent.putExtra("shop_id", shopID);
			  		            startActivity(intent);
			  				}
		  					else
		  					{
		  						Intent intent=new Intent(EffectActivity.this,ShopSelect.class);
		  						intent.putExtra("image_url", url);
			  		            startActivity(intent);
		  					}		  						  					
		  				}
		  			}	  			
	  			}
	  		}
	  	};
	/**
	 * Built during activity construction, so it is bound to the main looper and its messages are
	 * handled on the UI thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override  
        public void handleMessage(Message msg) {
			// This runs after a render. The argb buffer is rebuilt from the new bitmap and its
			// possibly new size, then the previous bitmap is recycled once it is no longer shown.
			// It holds the render action's lock, so a render on the SDK thread never changes these
			// fields under it; when two renders finish before it runs, the second message finds
			// nothing to recycle.
			synchronized (action) {
				mImageView.setImageBitmap(mCurrentBitmap);
				argb = null;
				argb=new int[nImageWidth*nImageHeight];
				mCurrentBitmap.getPixels(argb,0,nImageWidth,0,0,nImageWidth,nImageHeight);
				if (mReleaseBitmap != null) {
					mReleaseBitmap.recycle();
				}
				mReleaseBitmap = null;
			}
		}
	};
	BaseAdapter filterAdapter = new BaseAdapter(){
		// getCount follows the thumbnail array, so this array, the thumbnails and items must stay
		// the same length.
		private String[] mfilterName = {"原图","淡雅","温暖","冷焰","暖秋","增强","反转片","平衡","流云漓彩"};           
		private Integer[]  mfilterImage = {R.drawable.filter_nature,R.drawable.filter_lowsatgreen,R.drawable.filter_naturewarm,
				                            R.drawable.filter_cold,R.drawable.filter_warm,R.drawable.filter_auto,
				                            R.drawable.filter_vivid,R.drawable.filter_balance,R.drawable.filter_colorful_flow};
	  	@Override
	  	public int getCount() 
	  	{
	  		return mfilterImage.length;
	    }
	  	@Override
	  	public Object getItem(int position) 
	  	{
	    	return position;
	    }
	  	@Override
	  	public long getItemId(int position) 
	  	{
	    	return position;
	    }
	  	@Override
	  	public View getView(int position, View convertView, ViewGroup parent) 
	  	{
	    	GridScoreHolder holder = null;
		   //convertView为null的时候初始化convertView
		   if (convertView == null) {
			   //获取filter_item布局文件的视图
			   convertView = listContainer.inflate(R.layout.filter_item, null);
			   
			   holder = new GridScoreHolder();
			   //获取控件对象	    	
			   holder.imageView = (ImageView)convertView.findViewById(R.id.filter_image_item);
			   holder.textView = (TextView) convertView.findViewById(R.id.filter_name_item);
			   //设置控件集到convertView
			   convertView.setTag(holder);
		   }
		   else
		   {
		    holder = (GridScoreHolder)convertView.getTag();
		   }	    	
		   //设置文字和图片
		   holder.imageView.setImageResource(mfilterImage[position]);	    	
		   holder.textView.setText(mfilterName[position]);
		   // Background is set on every call because a recycled cell may still carry the previous
		   // highlight.
		   if(position == isSelected){
			   convertView.setBackgroundResource(R.color.orange);//设置选中项为橙色背景
		   }else{
			   convertView.setBackgroundResource(R.color.black);//否则就为黑色
		   }
	    
	  	 return convertView;
	 	 }
	  	};
  	AdapterView.OnItemClickListener filterListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, 
                int position,long id) {
         //选择状态改变时要重画grid
         if(position != isSelected){
        	 isSelected = position;	        	 
        	 // Redraws the cells so getView moves the orange highlight to the new position.
        	 filterAdapter.notifyDataSetChanged();
        	 strEffect = items[position];
        	 // strEffect must be set before this call because the render action reads it when it
        	 // runs.
        	 PGImageSDK.getCurrentInstance().renderAction(action,true);
         }	    
        
     }
 	};
 	View.OnClickListener cancelListener = new View.OnClickListener() {    	 
  		@Override
  		public void onClick(View v) {
  			// Leaves without saving anything.
  			finish();
  		}
  	};
}
