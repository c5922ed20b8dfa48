/*
 * Runs the app's main tab screen, a tab host with four activity tabs tagged nearfood, photo, user
 * and nearshop. A bottom radio group switches between nearfood and user, and two head-bar buttons
 * switch between nearfood and nearshop. The photo radio button starts an image chooser instead of
 * changing tab. The camera or gallery result comes back to onActivityResult, which works out a
 * file path and hands it to EffectActivity. Each window focus change fits the tab content between
 * the head bar and the radio group.
 */
package com.lansavo.keepfit.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.lansavo.keepfit.activity.nearfood.NearFoodActivity;
import com.lansavo.keepfit.activity.nearfood.NearFoodInfoActivity;
import com.lansavo.keepfit.activity.usercenter.UserMainActivity;
import com.lansavo.keepfit.dao.SharedPreferenceUtill;
import com.lansavo.keepfit.util.CommonService;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.ImageChoice;
import com.lansavo.keepfit.util.StringUtils;
import com.lansavo.keepfit.view.HeadBar;
import com.lansavo.keepfit.view.XListView;
import com.umeng.analytics.MobclickAgent;

public class MainTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        XListView.AnimationIXListener, CommonService.NearFoodTabListener {
    /**
     * Tabs are selected by tag string, so the tags passed to newTabSpec in initMainView and to
     * setCurrentTabByTag must match.
     */
    private TabHost mHost;
    
    private RadioGroup mRadioGroup;
    /**
     * Index 0 is the square (nearfood) button, 1 the photo button and 2 the user button; the
     * nearshop tab has no radio button.
     */
    private RadioButton[] mtabBtns;
    private Button mNearFoodBtn,mNearShopBtn;
    private FrameLayout mContentFramely;
    private RelativeLayout.LayoutParams mParamRetlly;
    /**
     * Both are recomputed from the current view heights on each window focus change.
     */
    private int tab_height,top_height;

    /**
     * Set by onDown and cleared through initView by onUp or onInitView.
     */
    private boolean isPressed;
    private Context context;
    private HeadBar headbar;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity instance;

    private String theLarge;
    private String fileName;
    int type;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        instance=this;
        // initMainView fills mtabBtns, and setClickListener dereferences it, so this order must
        // stay.
        initMainView();
        setClickListener();
        
        // The preference helper must be initialised with a context before hasLaunched or
        // setLaunched are called.
        SharedPreferenceUtill.init(this);
        boolean hasLaunched=SharedPreferenceUtill.hasLaunched();
		if(!hasLaunched){
			// The flag is stored before the guide starts, so the guide appears only on the first
			// launch.
			SharedPreferenceUtill.setLaunched();
			startActivity(new Intent(this,GuideViewActivity.class));
		}
        context = MainTabActivity.this;
    }

    public void initMainView() {
        mHost = getTabHost();
        mtabBtns=new RadioButton[3];
        
        mContentFramely=(FrameLayout) findViewById(android.R.id.tabcontent);
        // The cast requires the tab content frame to sit in a RelativeLayout; these params are
        // kept so their margins can be changed later.
        mParamRetlly = (RelativeLayout.LayoutParams) mContentFramely.getLayoutParams();
        headbar=(HeadBar) findViewById(R.id.head_bar);
        // onClick below handles the head bar's tabNearFood and tabNearShop ids.
        headbar.setTabBtnAction(this);
        mNearFoodBtn=(Button) headbar.findViewById(R.id.tabNearFood);
        mNearShopBtn=(Button) headbar.findViewById(R.id.tabNearShop);
        
        mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
        mtabBtns[0] = (RadioButton) findViewById(R.id.square_tab);
        mtabBtns[1] = (RadioButton) findViewById(R.id.photo_tab);
        mtabBtns[2] = (RadioButton) findViewById(R.id.user_tab);
        // This runs before the checked-change listener is attached at the end of this method, so
        // it does not call onCheckedChanged; the first tab added below is shown by default.
        mtabBtns[0].setChecked(true);

        // Tabs are indexed in the order they are added, so nearfood is tab 0 and the one shown
        // first.
        mHost.addTab(mHost
                .newTabSpec("nearfood")
                .setIndicator("nearfood")
                .setContent(new Intent(this, NearFoodActivity.class)));
        mHost.addTab(mHost
                .newTabSpec("photo")
                .setIndicator("photo")
                .setContent(
                		new Intent(this, NearFoodInfoActivity.class)));
        mHost.addTab(mHost.newTabSpec("user").setIndicator("user")
                .setContent(new Intent(this, UserMainActivity.class)));
        mHost.addTab(mHost
                .newTabSpec("nearshop")
                .setIndicator("nearshop")
                .setContent(new Intent(this, ShopNearBy.class)));
        mRadioGroup.setOnCheckedChangeListener(this);

    }

    public void setClickListener() {
        mtabBtns[0].setOnClickListener(this);
        mtabBtns[1].setOnClickListener(this);
        mtabBtns[2].setOnClickListener(this);
        // Registers this activity with CommonService, which can then call onInitView.
        CommonService.setNearFoodTabListener(this);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bottom margin is 30 px less than the radio group's height, so the content runs under
        // the top of the bar; for example, a 110 px group gives an 80 px margin.
        tab_height = mRadioGroup.getHeight()-30;
        top_height = headbar.getHeight();
        mParamRetlly.bottomMargin = tab_height;
        mParamRetlly.topMargin = top_height;
        mContentFramely.setLayoutParams(mParamRetlly);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tabNearFood:
            // The chosen head-bar button turns white and the other turns the huise_70 colour, so
            // exactly one of the two is highlighted.
            mNearFoodBtn.setTextColor(getResources().getColor(R.color.white));
            mNearShopBtn.setTextColor(getResources().getColor(R.color.huise_70));
            mHost.setCurrentTabByTag("nearfood");
            break;
        case R.id.tabNearShop:
            mNearShopBtn.setTextColor(getResources().getColor(R.color.white));
            mNearFoodBtn.setTextColor(getResources().getColor(R.color.huise_70));
            mHost.setCurrentTabByTag("nearshop");
            break;
        case R.id.photo_tab:            
        	ImageChoice imageChoice=new ImageChoice(MainTabActivity.this);
        	// No shop or food applies here, so every argument is an empty string; the result
        	// returns to onActivityResult.
        	imageChoice.setChoice("", "", "");
            break;

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are reported to the analytics agent in pairs.
        MobclickAgent.onResume(this); 
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); 
    }
    
    @Override
    public void onUp() {
        // Together with onDown, isPressed tracks a press during a list gesture and is cleared on
        // release.
        if (isPressed) {
            initView();
        }
    }

    private void initView() {
        isPressed = false;
    }

    @Override
    public void onDown() {
        if (!isPressed) {
            isPressed = true;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The photo button has no case here, so checking it leaves the current tab unchanged, and
        // onClick opens the chooser instead.
        switch (checkedId) {
        case R.id.square_tab:
            mHost.setCurrentTabByTag("nearfood");
            // Passes true on the nearfood tab and false on the user tab.
            headbar.setTabView(true);
            break;
        case R.id.user_tab:
            mHost.setCurrentTabByTag("user");
            headbar.setTabView(false);
            break;
        }
    }
    @Override
    public void onInitView() {
        // Called through the CommonService listener; it only clears the press flag.
        initView();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("REQUEST_CODE_GETIMAGE_BYCAMERA");
        // 1: image taken with the camera, 0: image picked from the gallery
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Intent effectIntent=new Intent(MainTabActivity.this,EffectActivity.class);
                // Uses the path stored by ImageChoice, or CommonUtil's stored path if that one is
                // empty.
                if(StringUtils.isEmpty(ImageChoice.theCameraImage)){
                    effectIntent.putExtra("path", CommonUtil.theCameraImage);
                }else{
                    effectIntent.putExtra("path", ImageChoice.theCameraImage);
                }
                startActivity(effectIntent);
            }

        } else if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {

                ContentResolver cr = getContentResolver();
                
                // A gallery result with no data intent starts nothing.
                if (data != null) {
                    Uri uri = data.getData();
                    String imgPath = "";
                    if (uri.toString().indexOf("file://") != -1) {
                        imgPath = uri.toString().substring(7).trim();
                    } else {

                        // Content URIs are resolved through the resolver, and the path is taken
                        // from the media store's DATA column, the only one asked for, of the first row.
                        Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                        System.out.println("---------------------" + data);
                        cursor.moveToFirst();
                        imgPath = cursor.getString(0);
                        cursor.close();

                    }
                    Intent effectIntent=new Intent(MainTabActivity.this,EffectActivity.class);
                    System.out.println("+++++++++++++++++++++++++++++++"+imgPath);
                    effectIntent.putExtra("path", imgPath);
                    startActivity(effectIntent);
                }
            }
        }
    }
    
    
}
