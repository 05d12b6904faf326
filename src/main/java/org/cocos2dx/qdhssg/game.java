/*
 * Runs a Cocos2d-x game activity that loads the native "game" library, shows a white logo overlay
 * above a web-view layer, reads settings from two asset files and starts the DkPlatform SDK. Most
 * of its static methods reach the activity through actInstance, so they only work after onCreate
 * has run. Login, account, pay and web-view work is posted to the UI thread, and login and logout
 * results go back to native code on the GL thread. The first line of sourceid.dat (m_fromid) is
 * attached to each login result and returned by getSDKCode.
 */
package org.cocos2dx.qdhssg;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.DkProCallbackListener.OnExitChargeCenterListener;
import com.duoku.platform.DkProCallbackListener.OnLoginProcessListener;
import com.duoku.platform.DkProCallbackListener.OnUserLogoutLister;
import com.duoku.platform.entry.DkBaseUserInfo;
import com.talbedex.sgmj.DK.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class game extends Cocos2dxActivity {
	
	static {
    	// Loading the library when the class loads makes sure nativeLoginRet and nativeLogoutRet
    	// are bound before any callback can call them.
    	System.loadLibrary("game");
    }

	
    /**
     * Text shown by the first back press; it stays empty when gameconf.txt is missing or has no
     * exit_text line.
     */
    private String m_exittext = "";
	/**
	 * Set in onCreate and read by every static helper, which fails with a null pointer if it is
	 * called before that.
	 */
	public static Activity actInstance;
	/**
	 * First line of sourceid.dat, or null if that file is empty; it goes out with each login as "
	 * code=" plus this value.
	 */
	private static String m_fromid = "";		
	private static String m_serverid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Build.VERSION.SDK is the API level as a string; sensor landscape needs API 9
		// (Gingerbread), so older devices get fixed landscape.
		if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.GINGERBREAD){  
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  
		}else{  
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}  

		actInstance = this ;
        	//webview
		m_webLayout = new LinearLayout(this);
		// The web layer is added first, so the logo overlay added later sits on top of it until
		// closeLogo removes it.
		actInstance.addContentView(m_webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	
		// Must run before initSDK and before any login, because login results read m_fromid.
		getGameConfig();
		
		
		m_loading = new LinearLayout(this);
		actInstance.addContentView(m_loading,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		m_loading.setBackgroundColor(Color.WHITE);
		ImageView iv = new ImageView(this);
		m_loading.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		iv.setScaleType(ScaleType.FIT_CENTER);
		iv.setImageResource(R.drawable.logo);
		
		// The SDK starts after the content views exist, and its logout listener is registered here
		// so logouts started inside the SDK also reach native code.
		initSDK();

	}

    public void exit(){
    	// A two-press exit: the first back press shows m_exittext and arms isExit, and a second
    	// press within 2000 ms kills the process; otherwise the delayed message clears the flag.
    	if(isExit == false){

    		isExit = true;
        	Toast.makeText(getApplicationContext(), m_exittext, Toast.LENGTH_SHORT).show();
        	mExitHandler.sendEmptyMessageDelayed(0, 2000);
        }else{
        	exitGame();
        }
    }

	boolean isExit;
	/**
	 * Created on the main thread when the activity is built, so the reset message is handled on
	 * the UI thread that also reads isExit.
	 */
	Handler mExitHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			isExit = false;
		}
	};

	private void getGameConfig() {
		try {
		        InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open("sourceid.dat"));
		        BufferedReader bufReader = new BufferedReader(inputReader);
			LineNumberReader reader = new LineNumberReader(bufReader);
			// Only the first line is read; a file with no lines gives null here.
			m_fromid = reader.readLine();

			reader.close();
			bufReader.close();
		} catch (Exception e) {
                        e.printStackTrace();
                }


		try {
			InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open("gameconf.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			LineNumberReader reader = new LineNumberReader(bufReader);
			while (true) {
				String line = reader.readLine();
                                if (line == null)
                                        break;
                                // Each line is read as key=value and only exit_text is kept.
                                // Because split cuts at every "=", "exit_text=a=b" yields just
                                // "a"; "exit_text=" yields "".
                                String[] strArray = line.split("=", -1);
                                if ("exit_text".equals(strArray[0])) {
                                       m_exittext = strArray[1];
                                }
			}

			reader.close();
			bufReader.close();
		} catch (Exception e) {
                        e.printStackTrace();
                }
	}


    /**
     * Settings are filled in before init, and the screen orientation is set after init to match
     * the landscape lock from onCreate.
     */
    private void initSDK() {
        DkPlatformSettings info = new DkPlatformSettings();
        info.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
        info.setmAppid("YOUR_APP_ID");
        info.setmAppkey("YOUR_APP_KEY");
        info.setmApp_secret("YOUR_APP_SECRET");
        
        DkPlatform.getInstance().init(this, info);
		DkPlatform.getInstance().dkSetScreenOrientation(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
		
		DkPlatform.getInstance().dkSetOnUserLogoutListener(new OnUserLogoutLister() {
			public void onUserLogout() {
				onLogoutRet();
			}
		}); 
		
    }

    /**
     * Reads a string from the application's manifest meta-data, and returns "" if the package
     * lookup fails.
     */
    public String getMetaData(String key) {
    try {
	ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
	return ai.metaData.getString(key) ;
    } catch (NameNotFoundException e) {
	e.printStackTrace();
    }
    return "" ;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){ //只处理一次退出动作
    			exit();
    		}
    		// Back events are always consumed, both down and up, so the default back handling
    		// never closes the activity.
    		return true;
    	} else {
    		return super.dispatchKeyEvent(event);
    	}
    }
    
    public static void userCoinCenter() {
    }

    public static void showExitPage() {
    	actInstance.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
    }

    public static void beforeDestory() {
	//do nothing
    }

    /**
     * Kills the process at once, skipping the normal activity shutdown; beforeDestory is the only
     * hook that runs first.
     */
    public static void exitGame() {
    	beforeDestory();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static Object getJavaActivity() {
        return actInstance;
    }

    public static int getAeraLanguage() {
    	// Always 1 (kAeraChina).
    	return AeraLanguage.kAeraChina.value();
    };

	private static native void nativeLoginRet(String uid, String code, String sign, String timestamp);
	private static native void nativeLogoutRet();

    /**
     * The native callback is posted to the GL thread rather than run on the caller's thread.
     */
    public static void onLoginRet(final String uid, final String code, final String sign, final String timestamp) {
		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.singleAcitivy;
		activity.runOnGLThread(new Runnable() {
			public void run() {
				nativeLoginRet(uid,code,sign,timestamp);
			}
		});
    }
    
    public static void setLocalNotification(int time, String msg, boolean sound) {

    }
    
    /**
     * Also reached from the SDK logout listener set in initSDK, and posts the native callback to
     * the GL thread, as onLoginRet does.
     */
    public static void onLogoutRet() {
		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.singleAcitivy;
		activity.runOnGLThread(new Runnable() {
        			public void run() {
                nativeLogoutRet();
           }
        });
    }

    public static void setAccessToken(String uid, String token , String exInfo) {
    }
    
    public static void showLoginView() {
    	actInstance.runOnUiThread(new Runnable() {
			public void run() {
				DkPlatform.getInstance().dkLogin(actInstance,new OnLoginProcessListener(){
					public void onLoginProcess(int code){
						// Only this result code leads to a login report; every other code is
						// ignored here.
						if(code==1021){
							 DkBaseUserInfo baseInfo = DkPlatform.getInstance().dkGetMyBaseInfo(actInstance);
							
							 // The native side gets the uid, the user name as code, and the
							 // session id plus the source id as sign, for example session "s1" and
							 // m_fromid "7" give "s1 code=7"; timestamp is always empty.
							 onLoginRet(baseInfo.getUid(),baseInfo.getUserName(),baseInfo.getSessionId()+" code="+m_fromid,"");
						}
					}
				});
				
			}
		});
    }

    public static void showUserCenter() {
    	actInstance.runOnUiThread(new Runnable() {
			public void run() {
				DkPlatform.getInstance().dkAccountManager(actInstance);
			}
		});
    }

    public static void gameLogout() {
    	 DkPlatform.getInstance().dkLogout(actInstance); 
    }


    public static void setServerAeraID(int id) {
	// Keeps the id as a decimal string, for example 12 becomes "12".
	m_serverid = id + "";
	actInstance.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
    }


    public static void switchLoginView() {
    	actInstance.runOnUiThread(new Runnable() {
			public void run() {
				// Logout runs before the login view opens, both on the UI thread, so the new login
				// starts from a signed-out state.
				gameLogout();
				showLoginView();
			}
		});

    }
    public static String makeSerial() {
		// A random UUID has 36 characters with four hyphens; removing them leaves 32 hex digits,
		// one new order serial per call.
		return UUID.randomUUID().toString().replace("-", "");
    }
    

    public static void showPayView(String areaId, String areaName, String roleId, String callbackInfo, String cpRechargeText,  float money) {
    	
        // The arguments are copied into fields because run() happens later on the UI thread.
        class PayRunnable implements Runnable {
            protected String areaId;
            protected String areaName;
            protected String roleId;
            protected String callbackInfo;
            protected String cpRechargeText;
            protected String exInfo;
            protected String exInfo2;
            protected float money;

            public PayRunnable(String areaId, String areaName, String roleId, String callbackInfo, String cpRechargeText, float money) {
            	this.areaId = areaId ;
                this.areaName = areaName;
                this.roleId = roleId;
                this.callbackInfo = callbackInfo;
                this.cpRechargeText =cpRechargeText;
                // With areaId "5" and callbackInfo "abc", exInfo is "5 abc 10022" and exInfo2 is
                // "5|abc|10022", since getSDKType returns 10022.
                this.exInfo = areaId + " " + callbackInfo + " " + getSDKType();
                this.exInfo2 = areaId + "|" + callbackInfo + "|" + getSDKType();
                this.money = money;
            }
            
            public void run() {
				// The amount is cut to an int, so 6.99 becomes 6; the extra string joins area,
				// callback info, SDK type and area name with "+", for example "5+abc+10022+East".
				DkPlatform.getInstance().dkUniPayForCoin(actInstance,10,cpRechargeText,makeSerial(),(int)money,areaId+"+"+callbackInfo+"+"+getSDKType()+"+"+areaName,new OnExitChargeCenterListener(){
					@Override
					public void doOrderCheck(boolean paid, String orderId) {
					}
				});
				 
            }
        }

        actInstance.runOnUiThread(new PayRunnable(areaId, areaName, roleId, callbackInfo, cpRechargeText, money));
    }
    public static int getAvailMemory() {
        ActivityManager am = (ActivityManager)actInstance.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);
        // divide before narrowing so large values don't overflow int
        return (int)(mi.availMem / 0x100000);
    }
    
    public static String getSDKCode() { 
    	return m_fromid;	
    }
    
    /**
     * Always 10022 (androidDK); this is the only place in the file that reads TargetSDK.
     */
    public static int getSDKType() {
    	return TargetSDK.androidDK.value();
    }
    
    
    public static String getApplicationName() {
   		PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = actInstance.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(actInstance.getPackageName(), 0);
        } catch (final NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }
    
    /**
     * Margins place the view inside m_webLayout, and returning false from shouldOverrideUrlLoading
     * keeps every link inside this WebView.
     */
    public void displayWebView(final int x,final int y,final int width,final int height) {
    	runOnUiThread(new Runnable() {
			public void run() {
				// Each call replaces the view shown before (on this UI thread, removeWebView runs
				// at once), so m_webView is the only one and removeWebView removes it.
				removeWebView();
				m_webView = new WebView((Cocos2dxActivity)getJavaActivity()); 
				m_webLayout.addView(m_webView);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
				linearParams.leftMargin = x;
				linearParams.topMargin = y;
				linearParams.width = width;
				linearParams.height = height;
				m_webView.setLayoutParams(linearParams);
				m_webView.setBackgroundColor(Color.TRANSPARENT);
				m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				m_webView.getSettings().setAppCacheEnabled(false);

				m_webView.setWebViewClient(
						new WebViewClient() {
                                			@Override
                                			public boolean shouldOverrideUrlLoading(WebView view, String url) {
								return false;
							}
						}
				);	
    			}
    		});
    }

    /**
     * The load is queued on the UI thread after any earlier displayWebView call, so a URL sent
     * right after display lands in the new view.
     */
    public void updateURL(final String url) {
    	runOnUiThread(new Runnable() {
			public void run() {
				// Without a view shown by displayWebView, there is nothing to load into.
				if (m_webView != null)
					m_webView.loadUrl(url);
    			}
    		});
    }

    /**
     * The view is taken out of the layout before destroy, and the field is set to null so
     * updateURL and later removals skip it.
     */
    public void removeWebView() {
    	runOnUiThread(new Runnable() {
			public void run() {
				if (m_webView != null) {
					m_webLayout.removeView(m_webView);
					m_webView.destroy();
					m_webView = null;
				}
    			}
    		});
    }


    /**
     * Maps each target SDK to the integer code sent to the native side and added to pay info;
     * androidNone is 0.
     */
    enum TargetSDK {
    	android3K (10001),
    	androidDL (10002),
    	android91 (10003),
    	androidUC (10004),
    	androidDJ (10006),
    	androidTT (10008),
	androidAB (10009),
	androidMI (10015),
	androidMP (10016),
	androidYD (10017),
	androidZD (10018),
	android5G (10019),
	androidFL (10020),
	androidJD (10021),
	androidDK (10022), //duoku
	androidOPPO (10023),
	android360 (10024),
	androidCW (10025),
	androidXL (10026),
	androidAZ (10027),
	androidPJ (10028),
	androidSM (10029),
	androidJF (10030),
	android4399 (10031),
	androidYM (10032),
	androidJL (10033),
	androidLY (10034),
	android37W (10035),
	androidYXD (10036),
	androidE7 (10037),
	androidHY (10038),
	androidAY (10039),
	androidYX (10040),
	androidWDJ (10041),
	android3G (10042),
	androidMMY (10043),
	androidAY91 (10044),
	androidCG (10045),
	androidZM (10046),
    	androidTW (10501),
    	androidSK (10602),
    	androidKT (10603),
    	androidNA (10604),
	androidGO (10605),
    	androidNone (0);

    	/**
    	 * The constructor always overwrites this starting value.
    	 */
    	private int value = 0;

    	private TargetSDK(int val) {
       		this.value = val ;
    	}

    	public int value() {
        	return this.value;
    	}
    }
    
    /**
     * Integer region codes from 1 to 5; getAeraLanguage returns only the first one.
     */
    enum AeraLanguage {
    	kAeraChina(1),kAeraTaiwan(2),kAeraMalaysia(3),kAeraVietnam(4),kAeraKorea(5);
    	private int value = 1;
    	private AeraLanguage(int val){
    		this.value = val;
    	}
    	public int value() {
    		return this.value;
    	}
    }


    private LinearLayout m_webLayout;
    private LinearLayout m_loading;
    private WebView m_webView;

    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    /**
     * Fades the overlay over 300 ms, then removes and hides it after the same delay; setting
     * m_loading to null makes later calls do nothing.
     */
    public void closeLogo() {
	    	if(m_loading != null) {
    	    		runOnUiThread(new Runnable() {
				public void run() {
					int fadetime = 300;
					AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
					alphaAnimation.setDuration(fadetime);
					m_loading.startAnimation(alphaAnimation);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							m_loading.removeAllViews();
							m_loading.setVisibility(View.GONE);
							// Runs on the UI thread like the fade, so it cannot clash with the
							// animation that is starting.
							m_loading = null;
						}
					},fadetime);
				}
			});
		}
    }
}
