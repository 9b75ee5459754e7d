package ads.core;

import com.example.ad_lib.sdk.WCommercialSDKCallBack;

import ad.callback.AdAdapter;
import ad.callback.AdCallback;

import app.helper.EventType;

import strings.StringDecoder;

/**
 * Turns one ad type's events into analytics events through AdRegistry, and for some tags into
 * calls on the host's WCommercialSDKCallBack. adId is the ad type name; the tag passed with each
 * event names the placement.
 */
public final class AdEventReporter implements AdCallback {
   public final String adId;

   public AdEventReporter(String adId) {
      this.adId = adId;
   }

   @Override
   public void onAdLoaded() {
      // A loaded event carries no tag, so the ad type serves as both tag and type.
      AdRegistry.reportAdEvent(this.adId, this.adId, EventType.AD_LOADED, null, null, null);
   }

   @Override
   public void onAdClicked(String className) {
      // The argument is the placement tag; LoggingAdListener passes session.adTag.
      AdRegistry.reportAdEvent(className, this.adId, EventType.AD_CLICK, null, null, null);
   }

   @Override
   public void onAdStarted(String adInstanceId) {
      if (adInstanceId != null) {
         // A string switch: the hash only picks the case and equals decides, so strings sharing a
         // hash never run the wrong case. A tag that matches no case does nothing here.
         switch (adInstanceId.hashCode()) {
            case -2130463047:
               if (adInstanceId.equals(StringDecoder.decode("", ""))) {
                  // The host callback is read at each event and may be null. In that case only
                  // analytics hears of the event.
                  WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                  if (callback != null) {
                     callback.onInterstitialShow(AdTypeCodes.toAdTypeId(this.adId));
                  }

                  AdRegistry.reportAdEvent(adInstanceId, this.adId, EventType.AD_SHOW, null, null, null);
                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case -1999289321:
               if (adInstanceId.equals(StringDecoder.decode("", ""))) {
                  AdRegistry.reportAdEvent(adInstanceId, this.adId, EventType.AD_SHOW, null, null, null);
                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case -1880997073:
               if (adInstanceId.equals(StringDecoder.decode("", ""))) {
                  WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                  if (callback != null) {
                     callback.onRewardVideoShow(AdTypeCodes.toAdTypeId(this.adId));
                  }

                  AdRegistry.reportAdEvent(adInstanceId, this.adId, EventType.AD_SHOW, null, null, null);
                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case -1842536857:
               if (adInstanceId.equals(StringDecoder.decode("", ""))) {
                  AdRegistry.reportAdEvent(adInstanceId, this.adId, EventType.AD_SHOW, null, null, null);
                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case 1951953708:
               if (adInstanceId.equals(StringDecoder.decode("", ""))) {
                  WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                  if (callback != null) {
                     callback.onBannerShow();
                  }

                  // A banner start goes to the host and dismisses the dialog, but is not reported
                  // to analytics here.
                  AdSdkManager.scheduleDismissDialog();
               }
         }
      }
   }

   @Override
   public void onAdProgress(AdAdapter adapter, Float bidPrice) {
      // The progress value is reported as the impression's value.
      AdRegistry.reportAdEvent(this.adId, this.adId, EventType.AD_IMPRESSION, bidPrice, null, null);
   }

   @Override
   public void onAdFailed(Integer adSource, String mediationAdId, Float ecpm) {
      // Each failure is reported twice, as an attempt and as a revenue event, with the same
      // values. From LoggingAdListener, ecpm arrives null, while adSource and mediationAdId carry
      // the code and the message.
      AdRegistry.reportAdEvent(this.adId, this.adId, EventType.AD_ATTEMPT, ecpm, adSource, mediationAdId);
      AdRegistry.reportAdEvent(this.adId, this.adId, EventType.AD_REVENUE, ecpm, adSource, mediationAdId);
   }

   @Override
   public void onAdShowFailed(Integer errorCode, String errorMessage, String instId) {
      // Analytics hears of every show failure, whatever the tag. LoggingAdListener passes only the
      // tag, so errorCode and errorMessage arrive null.
      AdRegistry.reportAdEvent(instId, this.adId, EventType.AD_ERROR, null, errorCode, errorMessage);
      if (instId != null) {
         switch (instId.hashCode()) {
            case -2130463047:
               if (instId.equals(StringDecoder.decode("", ""))) {
                  WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                  if (callback != null) {
                     callback.onInterstitialShowFail(errorMessage, AdTypeCodes.toAdTypeId(this.adId));
                  }

                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case -1999289321:
               if (instId.equals(StringDecoder.decode("", ""))) {
                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            case -1880997073:
               if (instId.equals(StringDecoder.decode("", ""))) {
                  WCommercialSDKCallBack callback = AdSdkManager.commercialCallback;
                  if (callback != null) {
                     callback.onRewardVideoShowFail(errorMessage, AdTypeCodes.toAdTypeId(this.adId));
                  }

                  AdSdkManager.scheduleDismissDialog();
               }
               break;
            // For this tag the host hears of the failure, but the dialog is not dismissed.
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
   public void onAdVisibilityChanged(boolean isAdEnd, String instId) {
      // The close is reported to analytics before any host callback, and for every tag.
      AdRegistry.reportAdEvent(instId, this.adId, EventType.AD_CLOSE, null, null, null);
      if (instId != null) {
         switch (instId.hashCode()) {
            case -2130463047:
               if (instId.equals(StringDecoder.decode("", ""))) {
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
                  // true gives onRewardVideoFinish, false gives onRewardVideoClose.
                  // LoggingAdListener passes its hasClick value here.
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
   public void onAdSkipped(String inst) {
      // A skip is reported as a load failure under the passed tag.
      AdRegistry.reportAdEvent(inst, this.adId, EventType.AD_LOAD_FAIL, null, null, null);
   }
}
