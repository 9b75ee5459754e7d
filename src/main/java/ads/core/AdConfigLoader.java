package ads.core;

import android.app.Application;

import com.example.ad_lib.sdk.WCommercialSDKCallBack;

import ad.callback.AdAdapter;
import ad.callback.AdCallback;

import app.helper.EventType;

import strings.StringDecoder;

public final class AdConfigLoader implements AdCallback {
   public final String adId;

   public AdConfigLoader(String adId) {
      this.adId = adId;
   }

   @Override
   public void onLoaded() {
      // the trailing int is the mask of arguments left at their defaults
      AdLoader2.showAd$default(this.adId, this.adId, EventType.LOAD, null, null, null, 56);
   }

   @Override
   public void onClicked(String className) {
      AdLoader2.showAd$default(className, this.adId, EventType.CLICK, null, null, null, 56);
   }

   @Override
   public void dispatchShowEvent(String adInstanceId) {
      if (adInstanceId != null) {
         switch (adInstanceId.hashCode()) {
            case -2130463047:
               if (adInstanceId.equals(StringDecoder.decode("", ""))) {
                  Application appContext = AdSdkManager.appContext;
                  WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                  if (callback != null) {
                     callback.onInterstitialShow(AdTypeCodes.toAdTypeId(this.adId));
                  }

                  AdLoader2.showAd$default(adInstanceId, this.adId, EventType.SHOW, null, null, null, 56);
                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case -1999289321:
               if (adInstanceId.equals(StringDecoder.decode("", ""))) {
                  AdLoader2.showAd$default(adInstanceId, this.adId, EventType.SHOW, null, null, null, 56);
                  Application appContext = AdSdkManager.appContext;
                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case -1880997073:
               if (adInstanceId.equals(StringDecoder.decode("", ""))) {
                  Application appContext = AdSdkManager.appContext;
                  WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                  if (callback != null) {
                     callback.onRewardVideoShow(AdTypeCodes.toAdTypeId(this.adId));
                  }

                  AdLoader2.showAd$default(adInstanceId, this.adId, EventType.SHOW, null, null, null, 56);
                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case -1842536857:
               if (adInstanceId.equals(StringDecoder.decode("", ""))) {
                  AdLoader2.showAd$default(adInstanceId, this.adId, EventType.SHOW, null, null, null, 56);
                  Application appContext = AdSdkManager.appContext;
                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case 1951953708:
               if (adInstanceId.equals(StringDecoder.decode("", ""))) {
                  Application appContext = AdSdkManager.appContext;
                  WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                  if (callback != null) {
                     callback.onBannerShow();
                  }

                  AdSdkManager.scheduleDismissDialog();
               }
         }
      }
   }

   @Override
   public void onBidPrice(AdAdapter adapter, Float bidPrice) {
      AdLoader2.showAd$default(this.adId, this.adId, EventType.BID_PRICE, bidPrice, null, null, 48);
   }

   @Override
   public void onEcpmReport(Integer adSource, String mediationAdId, Float ecpm) {
      AdLoader2.showAd(this.adId, this.adId, EventType.ECPM, ecpm, adSource, mediationAdId);
      AdLoader2.showAd(this.adId, this.adId, EventType.ECPM_REPORT, ecpm, adSource, mediationAdId);
   }

   @Override
   public void onShowFailed(Integer errorCode, String errorMessage, String instId) {
      AdLoader2.showAd$default(instId, this.adId, EventType.SHOW_FAILED, null, errorCode, errorMessage, 8);
      if (instId != null) {
         switch (instId.hashCode()) {
            case -2130463047:
               if (instId.equals(StringDecoder.decode("", ""))) {
                  Application appContext = AdSdkManager.appContext;
                  WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                  if (callback != null) {
                     callback.onInterstitialShowFail(errorMessage, AdTypeCodes.toAdTypeId(this.adId));
                  }

                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case -1999289321:
               if (instId.equals(StringDecoder.decode("", ""))) {
                  Application appContext = AdSdkManager.appContext;
                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case -1880997073:
               if (instId.equals(StringDecoder.decode("", ""))) {
                  Application appContext = AdSdkManager.appContext;
                  WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                  if (callback != null) {
                     callback.onRewardVideoShowFail(errorMessage, AdTypeCodes.toAdTypeId(this.adId));
                  }

                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case 1951953708:
               if (instId.equals(StringDecoder.decode("", ""))) {
                  WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                  if (callback != null) {
                     callback.onBannerShowFail(errorMessage);
                  }
               }
         }
      }
   }

   @Override
   public void onAdClosed(boolean isAdEnd, String instId) {
      AdLoader2.showAd$default(instId, this.adId, EventType.CLOSE, null, null, null, 56);
      if (instId != null) {
         switch (instId.hashCode()) {
            case -2130463047:
               if (instId.equals(StringDecoder.decode("", ""))) {
                  Application appContext = AdSdkManager.appContext;
                  WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                  if (callback != null) {
                     callback.onInterstitialClose(AdTypeCodes.toAdTypeId(this.adId));
                  }

                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case -1999289321:
               if (instId.equals(StringDecoder.decode("", ""))) {
                  ;
               }
               break;
            case -1880997073:
               if (instId.equals(StringDecoder.decode("", ""))) {
                  if (isAdEnd) {
                     WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                     if (callback != null) {
                        callback.onRewardVideoFinish(AdTypeCodes.toAdTypeId(this.adId));
                     }
                  } else {
                     WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                     if (callback != null) {
                        callback.onRewardVideoClose(AdTypeCodes.toAdTypeId(this.adId));
                     }
                  }

                  Application appContext = AdSdkManager.appContext;
                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case -1842536857:
               if (instId.equals(StringDecoder.decode("", ""))) {
                  ;
               }
               break;
            case 1951953708:
               if (instId.equals(StringDecoder.decode("", ""))) {
                  ;
               }
         }
      }
   }

   @Override
   public void onReportEvent(String inst) {
      AdLoader2.showAd$default(inst, this.adId, EventType.REPORT, null, null, null, 56);
   }
}
