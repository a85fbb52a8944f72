/*
 * An Android service that registers itself with a separate framework service and then answers that
 * framework's XML requests to set or query Wi-Fi settings. onCreate reads the registration XML
 * from assets and copies the DSD asset to the path that XML names. Each start binds the framework
 * service, and its connection callback stamps an ETV value into the registration XML, sends it,
 * unbinds and stops the service. Bound callers reach processXML, which either builds a query
 * response from the device's saved networks or walks the request's characteristic tree through
 * processXMLRequest, merging nested results. Status passes between steps through the shared fields
 * mResult and mResultStr, and network profile actions queued in NetworkProfileCharacteristic's
 * static lists are applied by manageProfiles once a Wi-Fi request's nested characteristics are
 * done.
 */
package com.zalvidor.emdk.mxframework.wificonfigcsp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.mxframework.IMxFrameworkService;
import com.zalvidor.emdk.mxframework.etvencodingapp.MotoSecurityManager;
import com.zalvidor.emdk.xmlparser.XmlDoc;
import com.zalvidor.emdk.xmlparser.XmlHelper;
import com.zalvidor.fusionwrapper.FusionManager;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Started once to register with the framework, then bound by it to serve requests; every
 * characteristic handler is built with this service as its context.
 */
public class MxWifiConfigCSPService extends Service {

	private static final String MX_FRAMEWORK_PKG = "com.zalvidor.emdk.mxframework";
	private static final String MX_FRAMEWORK_SERVICE_CLS = "com.zalvidor.emdk.mxframework.MxFrameworkService";
	private static final String CSP_DSD = "WiFiConfig.dsd";
	private static final String REGISTER_CSP = "RegisterCSP.xml";
	/**
	 * Static value set in onCreate and passed to getETV when the registration XML is prepared in
	 * onServiceConnected.
	 */
	private static String smPrivKey;

	/**
	 * Result XML of the most recent step; recursive calls of processXMLRequest overwrite it, so
	 * each caller rebuilds it from its own doc after a nested call.
	 */
	private String mResultStr = "";
	/**
	 * Status of the current request. It is reset to SUCCESS only at the start of processXML, and
	 * handlers only raise it to EXCEPTION or ERROR, so an EXCEPTION from one characteristic is
	 * still seen while its later siblings are processed.
	 */
	private int mResult = Characteristic.SUCCESS;
	private static final String TAG = "MxWifiConfigCSPService";
	/**
	 * Holds the id returned by addNetwork while manageProfiles applies one queued entry; set back
	 * to -1 after each entry.
	 */
	private static int networkId = -1;

	/*
	 * Following are the required WIFIConfigCSP Characteristics
	 */
	private WiFiConfigCharacteristic mWifiCharacteristic;
	private RadioCharacteristic mRadioCharacteristic;
	private AdvancedCharacteristic mAdvancedCharacteristic;
	private RegulatoryCharacteristic mRegulatoryCharacteristic;
	private ChannelCharacteristic mChannelCharacteristic;
	private NetworkProfileCharacteristic mNetworkProfileCharacteristic;
	private AuthDetailsCharacteristic mAuthDetailCharacteristic;
	private KeyDetailsCharacteristic mKeyDetailsCharacteristic;
	private IpConfigurationCharacteristic mIpConfigCharacteristic;
	private ProxyConfigurationCharacteristic mProxyConfigCharacteristic;
	private EncryptionDetailsCharacteristic mEncryptionDetailsCharacteristic;
	private EnterpriseConfigCharacteristic mEnterpriseConfigCharacteristic;
	private HotSpotCharacteristic mHotSpotCharacteristic;
	private UserCredentialCharacteristic mUserCredentialCharacteristic;
	private SystemCharacteristic mSystemCharacteristic;

	/**
	 * Created on the first request unless the device name check in processXML matches; on that
	 * device it stays null and the handlers receive null.
	 */
	private FusionManager mFusionManager;
	/**
	 * Set when the framework binding connects and cleared on disconnect; used only for the one
	 * registration call.
	 */
	private IMxFrameworkService mMxFrameworkService;
	/**
	 * Fetched in onCreate for the query builders and fetched again in manageProfiles before
	 * profiles are changed.
	 */
	private WifiManager wm;
	/**
	 * Registration asset text with each line trimmed and the lines joined; null if the asset could
	 * not be read.
	 */
	private String mRegisterCSPString = null;

	/**
	 * Binds the framework service by explicit package and class; BIND_AUTO_CREATE starts it if
	 * needed. Registration happens later and asynchronously in the connection callback, and a
	 * failed bind is only logged, so the service is not stopped in that case.
	 */
	private void bindAidlMxFrameworkService() {
		Intent bindServiceIntent = new Intent();
		bindServiceIntent.setComponent(new ComponentName(MX_FRAMEWORK_PKG,
				MX_FRAMEWORK_SERVICE_CLS));
		boolean bBind = bindService(bindServiceIntent,
				mAidlMxFrameworkServiceConnection, Context.BIND_AUTO_CREATE);
		if (bBind) {
			Log.d(TAG, "bindAidlMxFrameworkService:  bindServiceIntent="
					+ bindServiceIntent);
		} else {
			Log.e(TAG, "bindAidlMxFrameworkService: bBind=" + bBind);
		}
	}

	/**
	 * One-shot connection: each successful bind sends the registration once, then releases the
	 * binding and ends the started state.
	 */
	private ServiceConnection mAidlMxFrameworkServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mMxFrameworkService = IMxFrameworkService.Stub
					.asInterface(service);
			if (mMxFrameworkService != null) {
				Log.d(TAG,
						"onServiceConnected: Mx framework service is connected");
			}

			// Stays null when the remote call throws RemoteException, so the log then shows a null
			// framework response.
			String returnValueFromFramework = null;
			try {

				// Put the ETV value into the registration xml
				XmlDoc xdRegisterCSPString = new XmlDoc(mRegisterCSPString);
				MotoSecurityManager msm = new MotoSecurityManager();
				String ETV = msm.getETV(smPrivKey);
				// Replaces the ETV parm of the CspMgr characteristic with the freshly computed
				// value before sending.
				XmlDoc xdETV = XmlHelper.changeParmValue(xdRegisterCSPString,
						"CspMgr", "ETV", ETV);
				String sNewRegisterCSPString = xdETV.toString();

				// send the updated xml to the framework connection
				returnValueFromFramework = mMxFrameworkService.processXmlRequest(sNewRegisterCSPString, null);
			} catch (RemoteException e) {
				Log.e(TAG, "onServiceConnected: registration failed", e);
			}
			Log.d(TAG,
					"onServiceConnected: received Mx framework response: returnValueFromFramework="
							+ returnValueFromFramework);

			// Unbinding here means the registration is done once per start of the service rather
			// than kept open.
			unbindService(mAidlMxFrameworkServiceConnection);
			Log.d(TAG, "onServiceConnected: unbindService");

			// Ends the started state; under Android's rules the service keeps running while a
			// client such as the framework still holds a binding through onBind.
			stopSelf();
			Log.d(TAG, "onServiceConnected: stopSelf");
		}

		public void onServiceDisconnected(ComponentName className) {
			// Cleared so a dead binder is not kept after the framework process goes away.
			mMxFrameworkService = null;
			Log.d(TAG, "onServiceDisconnected");
		}
	};
       
	/**
	 * Prepares everything the registration and request paths depend on, in this order: the
	 * registration XML first, then the DSD copy that needs a path from it, then the Wi-Fi manager.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

        smPrivKey="PRIVATE_KEY_PLACEHOLDER";
                
       mRegisterCSPString = getXml(REGISTER_CSP);
			XmlDoc doc = new XmlDoc(mRegisterCSPString);
		    // The first inner characteristic of CspMgr is taken to carry the DsdFile parm, whose
		    // value is the absolute destination path for the DSD copy.
		    String[] innerCharStrRegCsp = XmlHelper.getXmlStringForInnerCharacteristics(doc,"CspMgr");
			String sDsdFileNameWithPath = XmlHelper.getParmValue(new XmlDoc(innerCharStrRegCsp[0]), "DsdFile");		
        
        	//copy the DSD file to the path named in RegisterCSP.xml and also update the permissions
        	transferBytes(CSP_DSD,sDsdFileNameWithPath);
        
        Log.d(TAG, "onCreate = " + mRegisterCSPString);
        // Used by the query builders and by the advanced options restart in processXMLRequest.
        wm = (WifiManager) getSystemService(WIFI_SERVICE);       
	}

	/**
	 * Every start command triggers a fresh bind and so a fresh registration; START_NOT_STICKY
	 * keeps Android from recreating the service on its own after it is killed.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		Log.d(TAG, "onStartCommand: flags=" + flags + " startId=" + startId
				+ " intent=" + intent);
		bindAidlMxFrameworkService();
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Bound callers get the request stub directly, so request handling does not wait for or depend
	 * on the registration path.
	 */
	@Override
	public IBinder onBind(final Intent arg0) {
		return mWifiConfigCSPBinder;
	}

	/**
	 * Reads an asset line by line, trims each line and joins them with no separator. For example
	 * the lines "<doc>" and "  <char type=\"A\"/>" become "<doc><char type=\"A\"/>". Any failure,
	 * including a missing asset, is printed and null is returned.
	 */
	private String getXml(String fileName) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader (getAssets().open(fileName)));
	        StringBuilder sb = new StringBuilder();
	        String line;
	
	        while ((line = br.readLine()) != null) {
	        	sb.append(line.trim());
	        }
	  
	        br.close();
	  
	        Log.d(TAG, "getXml: >> sb.toString() = " + sb.toString());
	        
	        return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Copies an asset byte for byte to an absolute file path; try-with-resources closes both
	 * streams even if the copy or the chmod throws.
	 */
	public void transferBytes(String inputFileName,String sOutputfileName) { 
       try (InputStream myInput = this.getAssets().open(inputFileName);
		    OutputStream myOutput = new FileOutputStream(sOutputfileName)) {
		       
		    // 1 KB chunks: a 2500-byte asset is written as 1024, 1024 and then 452 bytes, and the
		    // loop ends when read returns -1.
		    byte[] buffer = new byte[1024];
		    int length;
		    while((length = myInput.read(buffer)) > 0) {
		    	myOutput.write(buffer, 0, length);
		    }
		       
		    myOutput.flush();
		    
		    // Readable by the framework, writable by this service alone
		    Runtime.getRuntime().exec("chmod 644 "+sOutputfileName);
		    
	        } catch(Exception e) {
	            e.printStackTrace();
        }
	}
	
	/**
	 * Binder interface the framework calls; both entry points end in processXML.
	 */
	private final IMxFrameworkService.Stub mWifiConfigCSPBinder = new IMxFrameworkService.Stub() {
		@Override
		public String processXML(String request) {
			PowerManager.WakeLock wakeLock = null;
			try {
				PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE); 
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WifiCongigCSP-Wakelock"); 
				wakeLock.acquire();
				
				XmlDoc doc = null;
				String[] charType;
				Log.i(TAG, "processXML: received Mx framework request");
				// Fresh status for this request, since mResult is shared by every step of the
				// previous one.
				mResult = Characteristic.SUCCESS;
				// A request that stopped on an error left its profiles queued: apply only this one's
				NetworkProfileCharacteristic.wifiConfigurations = null;
				
				// On the device whose Build.DEVICE matches the checked name, no manager is created
				// and only the package version is logged.
				if (!Build.DEVICE.equalsIgnoreCase("TC55")) {
					if (mFusionManager == null) {
					// Started and fetched once, then reused by later requests through the cached
					// field.
					FusionManager.startFusion(getApplicationContext());
					mFusionManager = FusionManager
							.getInstance(getApplicationContext());
					}
					Log.d(TAG,
							"CSP Version : "
									+ getApplicationContext()
											.getPackageManager()
											.getPackageInfo(getPackageName(), 0).versionName
									+ " Fusion Version : + "
									+ mFusionManager
											.getVersionForComponent("Fusion"));
					
				} else {
					Log.d(TAG,
							"CSP Version : "
									+ getApplicationContext()
											.getPackageManager()
											.getPackageInfo(getPackageName(), 0).versionName);
				}
				// Rebuilt per request; the query builders and the WIFI branch of processXMLRequest
				// use this instance.
				mWifiCharacteristic = new WiFiConfigCharacteristic(
						MxWifiConfigCSPService.this);

				doc = new XmlDoc(request);
				// A request with characteristic-query elements is answered as a query only, and
				// any settings in it are not applied; only the first query type is used.
				String[] sQueries = XmlHelper.getCharacteristicQueryTypes(doc);
				if (sQueries != null && sQueries.length > 0) {
					String recurseValue = XmlHelper.getQueryRecursiveValue(doc, sQueries[0]); 
					Log.d(TAG,"recurseValue = "+recurseValue);		
					// A recursive value of exactly "1" asks for the full dump of options and all
					// profiles; anything else, including null, goes to the selective query
					// builder.
					if(recurseValue != null && recurseValue.equals("1")){
						return getCharacteristicTypesAll(sQueries[0], request);
					}
					return getCharacteristicTypes(sQueries[0], doc, mFusionManager);
					
				}

				// Only the first top-level characteristic type of the request is processed;
				// further top-level types are not dispatched.
				charType = XmlHelper.getNormalCharacteristicTypes(doc);
				return processXMLRequest(charType[0],doc, request);

			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				wakeLock.release();
			}
			return null;
		}

		@Override
		public String processXmlRequest(final String request, final Map extra) {
			return processXML(request);
		}
	};

	/**
	 * Recursive dispatcher: it handles the parms of one characteristic with the matching handler,
	 * then, for the container types WIFI, RADIO, NETWORK_PROFILE and AUTH_DETAILS, calls itself on
	 * each one-level inner characteristic. EXCEPTION results continue on the annotated document,
	 * and an ERROR stops the walk at once with the error XML.
	 */
	private String processXMLRequest(String strQuery, XmlDoc doc, String request) {
		String[] subCharType;
		String[] innerCharStringArray;
		String innerCharResult;
		// Defaults to the incoming XML, so a characteristic with no failing parms echoes the
		// request back as its result.
		mResultStr = request;
		subCharType = null;
		Log.d(TAG, "Type is " + strQuery);
		if (strQuery.trim().equalsIgnoreCase(Characteristic.WIFI)) {
			mResultStr = processParamsName(doc, request, mWifiCharacteristic,
					Characteristic.WIFI);
			if (mResult == Characteristic.EXCEPTION) {
				// processParamsName replaces only its own local doc, so the caller parses the
				// returned error XML here so that later merges and the inner walk use the
				// annotated document.
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
			// Inner type names and inner XML strings are read from the same doc, so index x pairs
			// a type with its own XML substring.
			subCharType = XmlHelper.getInnerCharTypesOneLvl(doc,
					Characteristic.WIFI);
			
			if (subCharType != null && !subCharType.equals("")) {
				innerCharStringArray = XmlHelper.getXmlStringForInnerCharacteristics(doc, Characteristic.WIFI);
				for (int x = 0; x < subCharType.length; x++) {
					// The recursive call overwrites mResultStr and may change mResult, which is
					// why both are checked and mResultStr is rebuilt right after it.
					innerCharResult = processXMLRequest(subCharType[x],new XmlDoc(innerCharStringArray[x]),innerCharStringArray[x]);
					if (mResult == Characteristic.SUCCESS) {
						// Merging Result
						doc = XmlHelper.mergeCharIntoDoc(doc, subCharType[x], new XmlDoc(innerCharResult));
						mResultStr = doc.toString();
					} else if (mResult == Characteristic.EXCEPTION) {
						// Merging Result even though there is an exception
						doc = XmlHelper.mergeCharIntoDoc(doc, subCharType[x], new XmlDoc(innerCharResult));
						mResultStr = doc.toString();
					} else if (mResult == Characteristic.ERROR) {
						// Merge the error result and stop processing
						mResultStr = XmlHelper.mergeCharIntoDoc(doc,subCharType[x], new XmlDoc(innerCharResult)).toString();
						return mResultStr;
					}
				}
			}
			// Runs after every inner characteristic, so all profile actions queued by nested
			// NETWORK_PROFILE handlers are applied in one pass; only the WIFI branch triggers
			// this.
			if(NetworkProfileCharacteristic.wifiConfigurations!=null&&NetworkProfileCharacteristic.wifiConfigurations.size()>0){	
					manageProfiles();
			  }
			// Parm-queries run after the changes are applied, so their answers reflect the new
			// settings.
			mResultStr = processParamQueries(doc, mWifiCharacteristic,	Characteristic.WIFI);
			if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
		} else if (strQuery.trim().equalsIgnoreCase(Characteristic.REGULATORY)) {

			// Every branch builds a new handler for the call, so no handler state carries over
			// between characteristics or requests.
			mRegulatoryCharacteristic = new RegulatoryCharacteristic(
					mFusionManager, MxWifiConfigCSPService.this);
			mResultStr = processParamsName(doc, request,
					mRegulatoryCharacteristic, Characteristic.REGULATORY);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
		} else if (strQuery.trim().equalsIgnoreCase(Characteristic.RADIO)) {

			mRadioCharacteristic = new RadioCharacteristic(mFusionManager,
					MxWifiConfigCSPService.this);
			mResultStr = processParamsName(doc, request, mRadioCharacteristic,
					Characteristic.RADIO);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
			// Same inner walk as WIFI, except that a successful inner result is not merged and the
			// outer doc is returned unchanged.
			subCharType = XmlHelper.getInnerCharTypesOneLvl(doc, Characteristic.RADIO);
			if (subCharType != null && !subCharType.equals("")) {
				innerCharStringArray = XmlHelper.getXmlStringForInnerCharacteristics(doc, Characteristic.RADIO);
				for (int x = 0; x < subCharType.length; x++) {
					innerCharResult = processXMLRequest(subCharType[x],new XmlDoc(innerCharStringArray[x]),innerCharStringArray[x]);
					if (mResult == Characteristic.SUCCESS) {
						mResultStr = doc.toString();
					} else if (mResult == Characteristic.EXCEPTION) {
						// Merging Result even though there is an exception
						doc = XmlHelper.mergeCharIntoDoc(doc, subCharType[x], new XmlDoc(innerCharResult));
						mResultStr = doc.toString();
					} else if (mResult == Characteristic.ERROR) {
						// Merging the error result
						doc = XmlHelper.mergeCharIntoDoc(doc, subCharType[x], new XmlDoc(innerCharResult));
						mResultStr = doc.toString();
					}
					// An inner ERROR ends the loop, so later sibling characteristics are not
					// processed.
					if (mResult == Characteristic.ERROR) {
						return mResultStr;
					}
				}
			}
		} else if (strQuery.trim().equalsIgnoreCase(Characteristic.SYSTEM)) {
			mSystemCharacteristic = new SystemCharacteristic(
					MxWifiConfigCSPService.this);
			mResultStr = processParamsName(doc, request, mSystemCharacteristic,
					Characteristic.SYSTEM);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}

		} else if (strQuery.trim().equalsIgnoreCase(
				Characteristic.CHANNEL_SELECTION)) {
			mChannelCharacteristic = new ChannelCharacteristic(mFusionManager,
					MxWifiConfigCSPService.this);
			mResultStr = processParamsName(doc, request,
					mChannelCharacteristic, Characteristic.CHANNEL_SELECTION);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}

		} else if (strQuery.trim().equalsIgnoreCase(
				Characteristic.NETWORK_PROFILE)) {
			mNetworkProfileCharacteristic = new NetworkProfileCharacteristic(
					mFusionManager, MxWifiConfigCSPService.this);
			mResultStr = processParamsName(doc, request,
					mNetworkProfileCharacteristic,
					Characteristic.NETWORK_PROFILE);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
			// Nested characteristics of a network profile are handled here, one level at a time,
			// through the same recursion.
			subCharType = XmlHelper.getInnerCharTypesOneLvl(doc,Characteristic.NETWORK_PROFILE);
			if (subCharType != null && !subCharType.equals("")) {
				innerCharStringArray = XmlHelper.getXmlStringForInnerCharacteristics(doc,	Characteristic.NETWORK_PROFILE);
				for (int x = 0; x < subCharType.length; x++) {
					innerCharResult = processXMLRequest(subCharType[x],
							new XmlDoc(innerCharStringArray[x]),
							innerCharStringArray[x]);
					if (mResult == Characteristic.SUCCESS) {
						mResultStr = doc.toString();
					} else if (mResult == Characteristic.EXCEPTION) {
						// Merging Result even though there is an exception
						doc = XmlHelper.mergeCharIntoDoc(doc, subCharType[x],new XmlDoc(innerCharResult));
						mResultStr = doc.toString();
					} else if (mResult == Characteristic.ERROR) {
						// Merging the error result
						doc = XmlHelper.mergeCharIntoDoc(doc, subCharType[x], new XmlDoc(innerCharResult));
						mResultStr = doc.toString();
					}
					if (mResult == Characteristic.ERROR) {
						return mResultStr;
					}
				}
			}

		} else if (strQuery.trim().equalsIgnoreCase(Characteristic.AUTH_DETAILS)) {
			mAuthDetailCharacteristic = new AuthDetailsCharacteristic(mFusionManager,
					MxWifiConfigCSPService.this);
			mResultStr = processParamsName(doc, request,
					mAuthDetailCharacteristic, Characteristic.AUTH_DETAILS);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
			subCharType = XmlHelper.getInnerCharTypesOneLvl(doc,Characteristic.AUTH_DETAILS);
			if (subCharType != null && !subCharType.equals("")) {
				innerCharStringArray = XmlHelper.getXmlStringForInnerCharacteristics(doc,Characteristic.AUTH_DETAILS);
				for (int x = 0; x < subCharType.length; x++) {
					innerCharResult = processXMLRequest(subCharType[x],new XmlDoc(innerCharStringArray[x]),
							innerCharStringArray[x]);
					if (mResult == Characteristic.SUCCESS) {
						mResultStr = doc.toString();
					} else if (mResult == Characteristic.EXCEPTION) {
						// Merging Result even though there is an exception
						doc = XmlHelper.mergeCharIntoDoc(doc, subCharType[x],	new XmlDoc(innerCharResult));
						mResultStr = doc.toString();
					} else if (mResult == Characteristic.ERROR) {
						// Merging the error result
						doc = XmlHelper.mergeCharIntoDoc(doc, subCharType[x],new XmlDoc(innerCharResult));
						mResultStr = doc.toString();
					}
					if (mResult == Characteristic.ERROR) {
						return mResultStr;
					}
				}
			}

		} else if (strQuery.trim().equalsIgnoreCase(Characteristic.IP_CONFIG)) {
			mIpConfigCharacteristic = new IpConfigurationCharacteristic(mFusionManager,MxWifiConfigCSPService.this);
			mResultStr = processParamsName(doc, request,mIpConfigCharacteristic, Characteristic.IP_CONFIG);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
		} else if (strQuery.trim().equalsIgnoreCase(	Characteristic.PROXY_CONFIG)) {
			mProxyConfigCharacteristic = new ProxyConfigurationCharacteristic(	mFusionManager, MxWifiConfigCSPService.this);
			mResultStr = processParamsName(doc, request,mProxyConfigCharacteristic,	Characteristic.PROXY_CONFIG);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
		} else if (strQuery.trim().equalsIgnoreCase(Characteristic.KEY_DETAILS)) {
			mKeyDetailsCharacteristic = new KeyDetailsCharacteristic(mFusionManager,MxWifiConfigCSPService.this);
			mResultStr = processParamsName(doc, request,mKeyDetailsCharacteristic, Characteristic.KEY_DETAILS);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
		} else if (strQuery.trim().equalsIgnoreCase(Characteristic.ADVANCED_OPTIONS)) {
			mAdvancedCharacteristic = new AdvancedCharacteristic(mFusionManager,MxWifiConfigCSPService.this);
			mResultStr = processParamsName(doc, request, mAdvancedCharacteristic,Characteristic.ADVANCED_OPTIONS);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
		    // Restart Wi-Fi so the advanced options take effect
		    wm.setWifiEnabled(false);		    
		    long startTime = System.currentTimeMillis();
    		while (System.currentTimeMillis() - startTime < 6000);
		    wm.setWifiEnabled(true);		    
		    long startTimeafterAdvanced = System.currentTimeMillis();
    		while (System.currentTimeMillis() - startTimeafterAdvanced < 6000);
		    
		} else if (strQuery.trim().equalsIgnoreCase(Characteristic.ENCRYPTION_DETAILS)) {
			mEncryptionDetailsCharacteristic = new EncryptionDetailsCharacteristic(mFusionManager, MxWifiConfigCSPService.this);
			mResultStr = processParamsName(doc, request,mEncryptionDetailsCharacteristic, Characteristic.ENCRYPTION_DETAILS);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
		} else if (strQuery.trim().equalsIgnoreCase(Characteristic.ENTERPRISE_CONFIG)) {
			mEnterpriseConfigCharacteristic = new EnterpriseConfigCharacteristic(mFusionManager,MxWifiConfigCSPService.this);
			mResultStr = processParamsName(doc, request,mEnterpriseConfigCharacteristic, Characteristic.ENTERPRISE_CONFIG);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
		} else if (strQuery.trim().equalsIgnoreCase(Characteristic.HOTSPOT)) {
			// This handler takes only mFusionManager and is not given the service context.
			mHotSpotCharacteristic = new HotSpotCharacteristic(mFusionManager);
			mResultStr = processParamsName(doc, request,mHotSpotCharacteristic, Characteristic.HOTSPOT);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
		} else if (strQuery.trim().equalsIgnoreCase(Characteristic.USER_CREDENTIALS)) {

			mUserCredentialCharacteristic = new UserCredentialCharacteristic(mFusionManager, MxWifiConfigCSPService.this);
			mResultStr = processParamsName(doc, request,mUserCredentialCharacteristic, Characteristic.USER_CREDENTIALS);
			if (mResult == Characteristic.EXCEPTION) {
				doc = new XmlDoc(mResultStr);
			} else if (mResult == Characteristic.ERROR) {
				return mResultStr;
			}
		} else {
			// Invalid Characteristic Type
			doc = XmlHelper.createCharErrorDoc(doc, Characteristic.WIFI, XmlDoc.ERR_UNSUPPORTED);
			mResultStr = XmlHelper.createParmErrorString(doc, Characteristic.WIFI, strQuery, strQuery, XmlDoc.ERR_UNSUPPORTED);
		}

		return mResultStr;
	}

	/*
	 * Helper method to process all the parmnames for the given characteristic
	 */
	public String processParamsName(XmlDoc doc,String request,Characteristic charact,final String CharacteristicName) {
		String paramResult = request;
		Log.d(TAG, "processParamsName for CharacteristicName = "+ CharacteristicName);
		String parmName;
		String parmVal;
		int result = WiFiConfigCharacteristic.SUCCESS;
		String[] paramNames = XmlHelper.getNormalParmNamesByCharacteristic(doc, CharacteristicName);
		if (paramNames != null) {

			for (int p = 0; p < paramNames.length; p++) {
				try {
					parmName = paramNames[p];
					parmVal = XmlHelper.getParmValue(doc, CharacteristicName,parmName);
					result = charact.handleParameter(parmName, parmVal, doc);
					if (Characteristic.EXCEPTION == result) {
						paramResult = charact.getLastError();
						mResult = Characteristic.EXCEPTION;
						doc = new XmlDoc(paramResult);
					} else if (Characteristic.ERROR == result) {
						paramResult = charact.getLastError();
						mResult = Characteristic.ERROR;
						return paramResult;
					}
				} catch (Exception e) {
					e.printStackTrace();
					doc = XmlHelper.createCharErrorDoc(doc, CharacteristicName,
							XmlDoc.ERR_UNKNOWN);
					paramResult = XmlHelper.createParmErrorString(doc,
							CharacteristicName, paramNames[p], paramNames[p],
							e.getMessage());
				}

			}
		}
		return paramResult;
	}

	/*
	 * Method to process all the parm-query for the given characteristic
	 */
	public String processParamQueries(XmlDoc doc, Characteristic charact,
			final String CharacteristicName) {
		String[] queryVal = null;
		String paramQueryResult = doc.toString();
		Log.d(TAG, "processParamQueries for CharacteristicName = "
				+ CharacteristicName);
		String[] queryNames = XmlHelper.getParmQueryTypes(doc,
				CharacteristicName);
		if (queryNames.length > 0)
			queryVal = new String[queryNames.length];
		if (queryNames != null) {
			for (int q = 0; q < queryNames.length; q++) {
				int queryResult = WiFiConfigCharacteristic.SUCCESS;
				try {
					queryResult = charact.handleQuery(queryNames[q], doc);
					if (Characteristic.ERROR == queryResult) {
						paramQueryResult = charact.getLastError();
						mResult = Characteristic.ERROR;
						return paramQueryResult;
					} else {
						// Query answers travel through getLastError, so a successful handleQuery
						// is expected to leave its value there.
						queryVal[q] = charact.getLastError();
					}
				} catch (PackageManager.NameNotFoundException e) {
					doc = XmlHelper.createCharErrorDoc(doc, CharacteristicName,
							XmlDoc.ERR_UNKNOWN);
					paramQueryResult = XmlHelper.createParmErrorString(doc,
							CharacteristicName, queryNames[q], queryNames[q],
							e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (queryVal != null && queryVal.length > 0)
			paramQueryResult = XmlHelper.convertParmQueriesString(doc,
					queryNames, queryVal);
		return paramQueryResult;
	}
	// returns the char types for the search string passed in
	private String getCharacteristicTypesAll(String charQueryStr, String request) {
		// Form the begin tags
		String content = XmlDoc.formDocOpen();

		content += mWifiCharacteristic.getOptionCharacteristic();

		// The current network's profile is appended last
		String tempContent = null;
		List<WifiConfiguration> configs = wm.getConfiguredNetworks();
		// null while Wi-Fi is off
		if (configs != null)
		for (WifiConfiguration config : configs) {				
			// Non-current networks are appended in the order the Wi-Fi manager lists them; the
			// current one is held back so it always closes the list.
			if(config.status != WifiConfiguration.Status.CURRENT) {			
				content += mWifiCharacteristic.getProfileCharacteristic(config);	
			}else if (config.status == WifiConfiguration.Status.CURRENT) {
				tempContent = mWifiCharacteristic.getProfileCharacteristic(config);
			}			 
		}
		if (tempContent != null) {
			content += tempContent;
		}

		// form the endtags

		content += XmlDoc.formDocClose();

		return content;

	}

	// returns the char types for the search string passed in
	private String getCharacteristicTypes(String queryType, XmlDoc doc,FusionManager fm) {

		String[] innerCharQueryType;		
		String charName;
		// Form the begin tags
		String content = XmlDoc.formDocOpen();

		innerCharQueryType = XmlHelper.getInnerCharQueries(doc, queryType);

		if (innerCharQueryType == null || innerCharQueryType.length == 0) {
			 // No inner characteristic is queried,
			 // hence it returns all the profiles on WiFi.
			String tempContent = null;
			List<WifiConfiguration> configs = wm.getConfiguredNetworks();
			// null while Wi-Fi is off
			if (configs != null)
			for (WifiConfiguration config : configs) {				
				if(config.status != WifiConfiguration.Status.CURRENT) {			
					content += mWifiCharacteristic.getProfileCharacteristic(config);	
				}else if (config.status == WifiConfiguration.Status.CURRENT) {
					tempContent = mWifiCharacteristic.getProfileCharacteristic(config);
				}			 
			}
			if (tempContent != null) {
				content += tempContent;
			}
		} else {
			content += XmlDoc.formCharOpen(Characteristic.WIFI);
			for (int i = 0; i < innerCharQueryType.length; i++) {

				charName = innerCharQueryType[i];
				// Blank names are skipped, and unrecognised names add nothing to the response.
				if(charName == null || charName.isEmpty())
					continue;
				if (charName.equalsIgnoreCase(Characteristic.REGULATORY)) {

					mRegulatoryCharacteristic = new RegulatoryCharacteristic(fm,MxWifiConfigCSPService.this);
					// The UseRegulatory parm is written before the regulatory characteristic, so
					// the answer carries the flag together with the values it enables.
					content += mWifiCharacteristic.getParmValue("UseRegulatory");
					content += mRegulatoryCharacteristic.getCharacteristic();
				}

				else if (charName.equalsIgnoreCase(Characteristic.RADIO)) {

					mRadioCharacteristic = new RadioCharacteristic(fm,	MxWifiConfigCSPService.this);
					content += mRadioCharacteristic.getCharacteristic();
				}

				else if (charName.equalsIgnoreCase(Characteristic.SYSTEM)) {

					mSystemCharacteristic = new SystemCharacteristic(
							MxWifiConfigCSPService.this);
					content += mSystemCharacteristic.getCharacteristic();
				}

				else if (charName
						.equalsIgnoreCase(Characteristic.ADVANCED_OPTIONS)) {

					mAdvancedCharacteristic = new AdvancedCharacteristic(
							fm, MxWifiConfigCSPService.this);
					// Likewise the UseAdvancedOptions flag comes before the advanced
					// characteristic it refers to.
					content += mWifiCharacteristic
							.getParmValue("UseAdvancedOptions");
					content += mAdvancedCharacteristic.getCharacteristic();

				}
			}
			content += XmlDoc.formCharClose();
		}

		// form the endtags
		content += XmlDoc.formDocClose();

		return content;

	}
	
	 /**
	  * Applies queued profile actions from NetworkProfileCharacteristic's static lists, where
	  * networkAction at index i names what to do with the configuration at the same index.
	  * Synchronized so two calls cannot walk and clear the shared queue at once.
	  */
	 synchronized  void manageProfiles()  {
	    		wm = (WifiManager) getSystemService(WIFI_SERVICE);
	    	    if(NetworkProfileCharacteristic.wifiConfigurations!=null&&NetworkProfileCharacteristic.wifiConfigurations.size()>0){	    	    	
	    	    	Log.e(TAG,"No. of profiles : "+ NetworkProfileCharacteristic.wifiConfigurations.size());
	    	    	for(int i=0;i<NetworkProfileCharacteristic.wifiConfigurations.size();i++){
	    	    		// Actions match without regard to case; an unrecognised action does
	    	    		// nothing for that entry.
	    	    		if(NetworkProfileCharacteristic.networkAction.get(i).equalsIgnoreCase("ADD")){
	    	    			// addNetwork returns a negative id when the network cannot be added,
	    	    			// and then the entry is only logged.
	    	    			networkId = wm.addNetwork(NetworkProfileCharacteristic.wifiConfigurations.get(i));
	    	    			if(networkId >= 0){
		    	    			if(NetworkProfileCharacteristic.wifiConfigurations.get(i).status == WifiConfiguration.Status.DISABLED){
		    	    				wm.disableNetwork(networkId);
		    	    			}else{
		    	    				// Passing false enables this network without disabling the
		    	    				// other saved networks.
		    	    				wm.enableNetwork(networkId, false);	
		    	    			}
		    	    			wm.saveConfiguration();
	    	    			}else{
	    	    				Log.e(TAG, "Unable to add profile. Netword Id after adding is : " +networkId);
	    	    			}
		    	    	}else if(NetworkProfileCharacteristic.networkAction.get(i).equalsIgnoreCase("REMOVE")){	    	    		
		    	    		// A queued configuration without an id is matched to a saved network
		    	    		// by exact SSID string; the first match wins, and with no match the id
		    	    		// stays negative.
		    	    		if(NetworkProfileCharacteristic.wifiConfigurations.get(i).networkId < 0){
		    	    			List<WifiConfiguration> list = wm.getConfiguredNetworks();
		    	    			for(int j = 0; j < list.size(); j++){
		    	    				if(NetworkProfileCharacteristic.wifiConfigurations.get(i).SSID.equals(list.get(j).SSID)){
		    	    					NetworkProfileCharacteristic.wifiConfigurations.get(i).networkId = list.get(j).networkId;
		    	    					break;
		    	    				}
		    	    			}
		    	    		}
		    	    		if(!wm.removeNetwork(NetworkProfileCharacteristic.wifiConfigurations.get(i).networkId)){
		    	    			Log.e(TAG, "Unable to remove network");
		    	    		}
		    	    		if(!wm.saveConfiguration()){
		    	    			Log.e(TAG, "Unable to save network");
		    	    		}
		    	    	}else if(NetworkProfileCharacteristic.networkAction.get(i).equalsIgnoreCase("CONNECT")){
		    	    		
		    	    		if(NetworkProfileCharacteristic.wifiConfigurations.get(i).networkId < 0){
		    	    			List<WifiConfiguration> list = wm.getConfiguredNetworks();
		    	    			for(int j = 0; j < list.size(); j++){
		    	    				if(NetworkProfileCharacteristic.wifiConfigurations.get(i).SSID.equals(list.get(j).SSID)){
		    	    					NetworkProfileCharacteristic.wifiConfigurations.get(i).networkId = list.get(j).networkId;
		    	    					break;
		    	    				}
		    	    			}
		    	    		}
		    	    		// Disconnecting first and then reassociating makes the device drop its
		    	    		// current link and try the enabled networks again.
		    	    		wm.disconnect();
		    	    		wm.enableNetwork(NetworkProfileCharacteristic.wifiConfigurations.get(i).networkId,false);
		    	    		wm.saveConfiguration();
		    	    		wm.reassociate();
		    	    	}else if(NetworkProfileCharacteristic.networkAction.get(i).equalsIgnoreCase("DISCONNECT")){
		    	    		WifiInfo wifiInfo = wm.getConnectionInfo();
		    	    		if(wifiInfo != null && wifiInfo.getSSID() != null){
		    	    		   // Disconnects only when the current SSID string equals the queued
		    	    		   // SSID exactly; otherwise the entry does nothing.
		    	    		   if(wifiInfo.getSSID().equals(NetworkProfileCharacteristic.wifiConfigurations.get(i).SSID)) {
			    	    			Log.e(TAG, "Connected SSID : "+ wifiInfo.getSSID() +" Required SSID : " + NetworkProfileCharacteristic.wifiConfigurations.get(i).SSID);
			    					wm.disconnect();
		    	    		   }
		    	    		}
		    	    	}else if(NetworkProfileCharacteristic.networkAction.get(i).equalsIgnoreCase("ENABLE")){	    	    		
		    	    		if(NetworkProfileCharacteristic.wifiConfigurations.get(i).networkId < 0){
		    	    			List<WifiConfiguration> list = wm.getConfiguredNetworks();
		    	    			for(int j = 0; j < list.size(); j++){
		    	    				if(NetworkProfileCharacteristic.wifiConfigurations.get(i).SSID.equals(list.get(j).SSID)){
		    	    					NetworkProfileCharacteristic.wifiConfigurations.get(i).networkId = list.get(j).networkId;
		    	    					break;
		    	    				}
		    	    			}
		    	    		}
		    	    		wm.enableNetwork(NetworkProfileCharacteristic.wifiConfigurations.get(i).networkId,false);
		    	    		wm.saveConfiguration();
		    	    	}else if(NetworkProfileCharacteristic.networkAction.get(i).equalsIgnoreCase("DISABLE")){
		    	    		if(NetworkProfileCharacteristic.wifiConfigurations.get(i).networkId < 0){
		    	    			List<WifiConfiguration> list = wm.getConfiguredNetworks();
		    	    			for(int j = 0; j < list.size(); j++){
		    	    				if(NetworkProfileCharacteristic.wifiConfigurations.get(i).SSID.equals(list.get(j).SSID)){
		    	    					NetworkProfileCharacteristic.wifiConfigurations.get(i).networkId = list.get(j).networkId;
		    	    					break;
		    	    				}
		    	    			}
		    	    		}
		    	    		wm.disableNetwork(NetworkProfileCharacteristic.wifiConfigurations.get(i).networkId);
		    	    		wm.saveConfiguration();
		    	    	}
	    	    		networkId = -1;
	    	    	}
	    	    	// Clearing the queue keeps a later request from applying the same actions
	    	    	// again.
	    	    	NetworkProfileCharacteristic.wifiConfigurations = null;
	    	    }
	        }
}
