/*
 * Builds the wrap-up screen shown at the end of router setup, filling the binding's info rows from
 * the current QIS profile held by WiFiRouterUtils and from the target router device. onViewCreated
 * reads mRouter first and then calls the init methods in a fixed order: the product icon, the
 * account and SDN rows (business routers only), one of three WiFi layouts chosen by SDN or MLO
 * support, the web admin row, the optional LED and wall-mount guide buttons, and finally the
 * primary button. Each WiFi row parses the profile's WiFi JSON again on its own and falls back to
 * empty strings when parsing fails. Navigation goes through the attached WiFiRouterMainActivity,
 * which onAttach casts from the context and onDetach clears.
 */
package com.valvibex.aiwizard.wifirouter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.databinding.FragmentQisWifiRouterFinal2Binding;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.NatnlConfig;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.OutdoorMountOptionFragment1;
import com.valvibex.aiwizardlibrary.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WiFiRouterFinalFragment2 extends Fragment {

    /**
     * Host activity, set in onAttach and null after onDetach; the button listeners dereference it
     * at click time, so they rely on the fragment still being attached.
     */
    private WiFiRouterMainActivity mActivity;
    private FragmentQisWifiRouterFinal2Binding viewBinding;
    /**
     * Target router, read in onViewCreated before any init method runs; only initMainIcon checks
     * it for null, while the account, admin, main WiFi row and product checks dereference it
     * directly.
     */
    private ASDevice mRouter;

    public WiFiRouterFinalFragment2() {
    }

    public static WiFiRouterFinalFragment2 newInstance() {
        WiFiRouterFinalFragment2 fragment = new WiFiRouterFinalFragment2();
        return fragment;
    }
    
    /**
     * Shows the first info row only when an account is signed in and its id equals the router's
     * owner account id; otherwise the row keeps the visibility it has in the layout.
     */
    private void initAccountView(){
        Log.d("AiWizard", "WiFiRouterFinalFragment - initAccountView -  isAccountSignin : " + AiHomeEngine.getInstance().hasAccount() );
        //Show account info
        if ( AiHomeEngine.getInstance().hasAccount() && AiHomeEngine.getInstance().account.accountId.equals(mRouter.ownerAccountId) ) {
            viewBinding.prelinkInfo1.icon.setImageResource(WiFiRouterUtils.getSocialNetworkIcon(AiHomeEngine.getInstance().account.authType));

            String accountType = AiHomeEngine.getInstance().account.authType;
            // For these listed providers the title is the login type label and the description is
            // the user name; for any other provider the title is the user name (or the login type
            // label when the name is empty) and the description is the OAuth account id.
            if( accountType.equals(NatnlConfig.providerAsus)
                    || accountType.equals(NatnlConfig.providerAsusCn)
                    || accountType.equals(NatnlConfig.providerTencentWeChat)
                    || accountType.equals(NatnlConfig.providerTencentQq)
                    || accountType.equals(NatnlConfig.providerWeibo)){
                viewBinding.prelinkInfo1.title.setText(AccountBindingFeature.getLoginTypeStringRes(accountType));
                viewBinding.prelinkInfo1.description.setText(AiHomeEngine.getInstance().account.userName);
            }else {
                if (AiHomeEngine.getInstance().account.userName.isEmpty()) {
                    viewBinding.prelinkInfo1.title.setText(AccountBindingFeature.getLoginTypeStringRes(accountType));
                } else {
                    viewBinding.prelinkInfo1.title.setText(AiHomeEngine.getInstance().account.userName);
                }
                viewBinding.prelinkInfo1.description.setText(AiHomeEngine.getInstance().account.oauthAccountId);
            }
            viewBinding.prelinkInfo1.getRoot().setVisibility(View.VISIBLE);
        }
    }
    /**
     * Reads the web admin credentials from the profile's account JSON; when
     * default_password_enable is true the row is hidden and nothing else is filled. If parsing
     * fails the flag stays false and both strings stay empty, so the row still shows its labels
     * with blank values.
     */
    private void initAdminInfoView(){
        ASDeviceQISProfile qisProfile =  WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String accountConfig =  qisProfile.getAccountConfigJson();
        boolean default_password_enable = false;
        String account = "";
        String password = "";
        try {
            JSONObject json = new JSONObject(accountConfig);
            default_password_enable = json.optBoolean("default_password_enable");
            account = json.optString("username","");
            password = json.optString("password","");
        } catch (JSONException e) {
            Log.d("AiWizard", "Get account data exception", e);
        }
        if( default_password_enable){
            viewBinding.prelinkInfo2.getRoot().setVisibility(View.GONE);
            return;
        }
        viewBinding.prelinkInfo2.icon.setImageResource(R.drawable.aiwizard_nw_ic_internet);
        String accountStr = getString(R.string.account_web_admin) +": " + account;
        viewBinding.prelinkInfo2.title.setText(accountStr);
        String pwdStr = getString(2132019879) +": " + password;
        viewBinding.prelinkInfo2.description.setText(pwdStr);
        // Any nwLock of 1 or more replaces the internet icon set above with the locked one; for
        // example 0 keeps the internet icon and 2 shows the locked icon.
        int nwLock = mRouter.nwLock;
        if( nwLock >= 1) {
            viewBinding.prelinkInfo2.icon.setImageResource(R.drawable.aiwizard_nw_ic_locked);
        }
    }

    /**
     * Reads the activity's flag when the button is tapped, not when the view is set up, so the
     * value at tap time decides the route. Bit 0x1 opens FWUpgradeFragment1, otherwise bit 0x40
     * opens WiFiRouterRebootFragment, otherwise setup finishes; with flag 0x41 the firmware page
     * wins because it is checked first, and with 0 finishSetup runs.
     */
    private void initFinishBtn(){
        viewBinding.primaryButton.setOnClickListener(view -> {
            int flag = mActivity.getCurrentFlag();
            boolean isFware_upgrade = ( (flag & 1) != 0 );
            boolean isNeedReboot =( (flag & 0x40) != 0 );
            if( isFware_upgrade){
                Fragment fragment = FWUpgradeFragment1.newInstance( 1 ) ;
                mActivity.goNextFragment(fragment, FWUpgradeFragment1.class.getName());
            }else if( isNeedReboot){
                Fragment fragment = WiFiRouterRebootFragment.newInstance(1);
                mActivity.goNextFragment(fragment, WiFiRouterRebootFragment.class.getName());
            }else {
                mActivity.finishSetup();
            }
        });
    }

    /**
     * Reveals the secondary button, which opens GuideZenWiFiLEDFragment; onViewCreated calls this
     * only for products matched by Utils.isZenWiFi or Utils.isBundlePackedProduct.
     */
    private void initLEDGuideMsg() {
        viewBinding.secondaryButton.setVisibility(View.VISIBLE);
        viewBinding.secondaryButton.setOnClickListener(view -> {
            mActivity.goNextFragment(GuideZenWiFiLEDFragment.newInstance(10), GuideZenWiFiLEDFragment.class.getName());
        });
    }

    /**
     * The bundle count defaults to 1 and is taken from the profile only when its prelink feature
     * is on; it then selects the multi-unit drawable. A resource id of 0 means no drawable
     * matched, and the layout's default image stays. Other products use the profile's bitmap, and
     * keep the default image when that is null.
     */
    private void initMainIcon(){
        if( mRouter != null){
            String productID = mRouter.productId;
            int bundleNum = 1;
            if( WiFiRouterUtils.getInstance().getCurrentQISProfile().isPrelinkFeature() ){
                bundleNum = WiFiRouterUtils.getInstance().getCurrentQISProfile().getBundleNum();
            }
            if( Utils.isZenWiFi(productID) || Utils.isBundlePackedProduct(productID) ) {
                int resID = Utils.getBundlePackedDrawableId( productID, bundleNum, mRouter.modelVariant);
                if( resID != 0) {
                    viewBinding.iconImage.setImageResource(resID);
                }
            }else{
                Bitmap iconBitmap = WiFiRouterUtils.getInstance().getCurrentQISProfile().getBitmap();
                if (iconBitmap != null) {
                    viewBinding.iconImage.setImageBitmap(iconBitmap);
                }
            }
        }
    }

    /**
     * Returns early on empty SDN JSON or an empty parsed type, which leaves the third row, the
     * divider and the detail text as the layout has them.
     */
    private void initSDNView(){
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String sdnConfig = qisProfile.getSdnConfigJson();
        if( sdnConfig.isEmpty() ) return;
        Utils.SDNQISData sdnData = Utils.parseSDNData(sdnConfig);
        if( sdnData.type.isEmpty() ) return;

        //Show SDN info
        viewBinding.prelinkInfo3.icon.setImageResource(R.drawable.aiwizard_nw_ic_ssid);
        // Maps the type to the portal, employee or guest label; any other type yields an empty
        // label, so the title then starts with the newline and the SSID line.
        String sdnStr = sdnData.type.equals(SdnView.portal) ? getString(R.string.guest_network_type_portal) : ( sdnData.type.equals( SdnView.employee)  ? getString(R.string.guest_network_type_employee) : ( sdnData.type.equals(SdnView.guest) ? getString(R.string.guest_network_type_guest) : "" ));
        sdnStr += "\n" + getString( R.string.setup_choose_the_wifi_max_connection_ssid) + ": " + sdnData.ssid;
        viewBinding.prelinkInfo3.title.setText(sdnStr);
        // An empty key hides the description rather than showing a password label with no value.
        if( !sdnData.key.isEmpty() ) {
            String pwdStr = getString(R.string.setup_choose_the_wifi_max_connection_password) + ": " + sdnData.key;
            viewBinding.prelinkInfo3.description.setText(pwdStr);
        }else{
            viewBinding.prelinkInfo3.description.setVisibility(View.GONE);
        }

        viewBinding.divider.setVisibility(View.VISIBLE);
        viewBinding.detailText.setVisibility(View.VISIBLE);
        viewBinding.prelinkInfo3.getRoot().setVisibility(View.VISIBLE);
    }

    /**
     * Reveals the action button that opens OutdoorMountOptionFragment1 with false; onViewCreated
     * calls this only when Utils.isOutdoorWallMountedSupport matches the product.
     */
    private void initWallMountGuide() {
        viewBinding.actionButton.setVisibility(View.VISIBLE);
        viewBinding.actionButton.setOnClickListener(view -> {
            mActivity.goNextFragment(OutdoorMountOptionFragment1.newInstance(false), OutdoorMountOptionFragment1.class.getName());
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is hosted by any other activity.
        mActivity = (WiFiRouterMainActivity)context;
    }
    
    /**
     * WiFi layout for routers with neither SDN nor MLO support. smart_connect_x defaults to "0" on
     * a missing key or bad JSON, and only "0" counts as smart connect disabled; the 5 GHz rows
     * need that state, while the 6 GHz rows appear whenever their band is listed.
     */
    private void initWiFiInfoView(){
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        //Show WiFi Info
        String wifiConfig =  qisProfile.getWiFiConfigJson();

        String smart_connect_x = "0";
        try {
            JSONObject json = new JSONObject(wifiConfig);
            smart_connect_x = json.optString("smart_connect_x", "0");
        } catch (JSONException e) {
            Log.d("AiWizard", "Get WiFi data exception.", e);
        }

        boolean smart_connect_disable = smart_connect_x.equals("0");

        // The 2.4 GHz row always gets its text; its band icon is set only when there is more than
        // one band and smart connect is off. For example, bands 2g1 and 5g1 with smart_connect_x
        // "1" show only this row, with the layout's icon.
        show24GWiFiInfo(qisProfile.getWirelessBandList().size() > 1 && smart_connect_disable);

        if( qisProfile.getWirelessBandList().contains("5g1") && smart_connect_disable ) {
            show5GWiFiInfo(qisProfile.getWirelessBandList().contains("5g2"));
        }
        if( qisProfile.getWirelessBandList().contains("5g2") && smart_connect_disable ){
            show5G2WiFiInfo();
        }
        if( qisProfile.getWirelessBandList().contains("6g1") ){
            show6GWiFiInfo();
        }
        if( qisProfile.getWirelessBandList().contains("6g2") ){
            show6G2WiFiInfo();
        }

    }
    /**
     * WiFi layout for MLO routers without SDN: a single main row built from the 2g1 keys, plus the
     * legacy IoT row when that config is non-empty, with no per-band rows.
     */
    private void initWiFiInfoView2(){
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        //Show WiFi Info
        showMainWiFiInfo();

        if( !qisProfile.getLegacyIoTConfig().isEmpty()){
            showLegacyIotInfo();
        }
    }

    /**
     * WiFi layout for SDN routers: any smart_connect_x other than "0" collapses to the main row,
     * while "0" lists each band like initWiFiInfoView, except that the 2.4 GHz icon depends only
     * on the band count. The legacy IoT row follows in both cases.
     */
    private void initWiFiInfoView3(){
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        //Show WiFi Info
        String wifiConfig =  qisProfile.getWiFiConfigJson();
        String smart_connect_x = "0";
        try {
            JSONObject json = new JSONObject(wifiConfig);
            smart_connect_x = json.optString("smart_connect_x", "0");

        } catch (JSONException e) {
            Log.d("AiWizard", "Get WiFi data exception.", e);
        }

        if( !smart_connect_x.equals("0") ){
            showMainWiFiInfo();
        }else{

            show24GWiFiInfo(qisProfile.getWirelessBandList().size() > 1);

            if( qisProfile.getWirelessBandList().contains("5g1")  ) {
                show5GWiFiInfo(qisProfile.getWirelessBandList().contains("5g2"));
            }
            if( qisProfile.getWirelessBandList().contains("5g2") ){
                show5G2WiFiInfo();
            }
            if( qisProfile.getWirelessBandList().contains("6g1") ){
                show6GWiFiInfo();
            }
            if( qisProfile.getWirelessBandList().contains("6g2") ){
                show6G2WiFiInfo();
            }
        }
        if( !qisProfile.getLegacyIoTConfig().isEmpty()){
            showLegacyIotInfo();
        }
    }

    /**
     * Fills row 4's text from 2g1_ssid and 2g1_wpa_psk but never changes its visibility, so it
     * relies on the layout showing that row; the flag only decides whether the 2.4 GHz icon
     * replaces the layout's icon.
     */
    private void show24GWiFiInfo( boolean smartDisable){
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiConfig =  qisProfile.getWiFiConfigJson();
        String ssid = "";
        String wpa_psk = "";
        try {
            JSONObject json = new JSONObject(wifiConfig);
            ssid = json.optString("2g1_ssid", "");
            wpa_psk = json.optString("2g1_wpa_psk", "");
        } catch (JSONException e) {
            Log.d("AiWizard", "Get WiFi data exception", e);
        }
        String str = getString( R.string.setup_choose_the_wifi_max_connection_ssid ) + ": " +  ssid;
        viewBinding.prelinkInfo4.title.setText(str);
        str = getString( R.string.setup_choose_the_wifi_max_connection_password)  + ": " + wpa_psk;
        viewBinding.prelinkInfo4.description.setText(str);
        if( smartDisable) {
            viewBinding.prelinkInfo4.icon.setImageResource(R.drawable.aiwizard_nw_ic_2g);
        }
    }
    /**
     * Fills and shows row 5 from the 5g2 keys; a missing key gives an empty value after the label.
     */
    private void show5G2WiFiInfo(){
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiConfig =  qisProfile.getWiFiConfigJson();
        String ssid = "";
        String wpa_psk = "";
        try {
            JSONObject json = new JSONObject(wifiConfig);
            ssid = json.optString("5g2_ssid", "");
            wpa_psk = json.optString("5g2_wpa_psk", "");
        } catch (JSONException e) {
            Log.d("AiWizard", "Get WiFi data exception.", e);
        }
        viewBinding.prelinkInfo5.icon.setImageResource(R.drawable.aiwizard_nw_ic_5g2);
        String str = getString( R.string.setup_choose_the_wifi_max_connection_ssid ) + ": " +  ssid;
        viewBinding.prelinkInfo5.title.setText(str);
        str = getString( R.string.setup_choose_the_wifi_max_connection_password)  + ": " + wpa_psk;
        viewBinding.prelinkInfo5.description.setText(str);
        viewBinding.prelinkInfo5.getRoot().setVisibility(View.VISIBLE);
    }
    /**
     * Fills and shows row 6 from the 5g1 keys; callers pass whether a 5g2 band exists, and that
     * flag picks between the two 5 GHz drawables.
     */
    private void show5GWiFiInfo(boolean smartDisable){
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiConfig =  qisProfile.getWiFiConfigJson();
        String ssid = "";
        String wpa_psk = "";
        try {
            JSONObject json = new JSONObject(wifiConfig);
            ssid = json.optString("5g1_ssid", "");
            wpa_psk = json.optString("5g1_wpa_psk", "");
        } catch (JSONException e) {
            Log.d("AiWizard", "Get WiFi data exception.", e);
        }
        int resID = R.drawable.aiwizard_nw_ic_5g1;
        if( smartDisable) {
            resID = R.drawable.aiwizard_nw_ic_5g;
        }
        viewBinding.prelinkInfo6.icon.setImageResource(resID);
        String str = getString( R.string.setup_choose_the_wifi_max_connection_ssid ) + ": " +  ssid;
        viewBinding.prelinkInfo6.title.setText(str);
        str = getString( R.string.setup_choose_the_wifi_max_connection_password)  + ": " + wpa_psk;
        viewBinding.prelinkInfo6.description.setText(str);
        viewBinding.prelinkInfo6.getRoot().setVisibility(View.VISIBLE);

    }

    /**
     * Fills and shows row 7 from the 6g2 keys with a fixed icon.
     */
    private void show6G2WiFiInfo(){
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiConfig =  qisProfile.getWiFiConfigJson();
        String ssid = "";
        String wpa_psk = "";
        try {
            JSONObject json = new JSONObject(wifiConfig);
            ssid = json.optString("6g2_ssid", "");
            wpa_psk = json.optString("6g2_wpa_psk", "");
        } catch (JSONException e) {
            Log.d("AiWizard", "Get WiFi data exception.", e);
        }
        int resID = R.drawable.aiwizard_nw_ic_6g2;
        viewBinding.prelinkInfo7.icon.setImageResource(resID);
        String str = getString( R.string.setup_choose_the_wifi_max_connection_ssid ) + ": " +  ssid;
        viewBinding.prelinkInfo7.title.setText(str);
        str = getString( R.string.setup_choose_the_wifi_max_connection_password)  + ": " + wpa_psk;
        viewBinding.prelinkInfo7.description.setText(str);
        viewBinding.prelinkInfo7.getRoot().setVisibility(View.VISIBLE);
    }

    private void show6GWiFiInfo(){
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiConfig =  qisProfile.getWiFiConfigJson();
        String ssid = "";
        String wpa_psk = "";
        try {
            JSONObject json = new JSONObject(wifiConfig);
            ssid = json.optString("6g1_ssid", "");
            wpa_psk = json.optString("6g1_wpa_psk", "");
        } catch (JSONException e) {
            Log.d("AiWizard", "Get WiFi data exception.", e);
        }
        // With a 6g2 band listed the first 6 GHz row gets the 6g1 drawable, otherwise the plain 6g
        // drawable.
        boolean isTripleBand = qisProfile.getWirelessBandList().contains("6g2");
        viewBinding.prelinkInfo8.icon.setImageResource(isTripleBand ? R.drawable.aiwizard_nw_ic_6g1 : R.drawable.aiwizard_nw_ic_6g);
        String str = getString( R.string.setup_choose_the_wifi_max_connection_ssid ) + ": " +  ssid;
        viewBinding.prelinkInfo8.title.setText(str);
        str = getString( R.string.setup_choose_the_wifi_max_connection_password)  + ": " + wpa_psk;
        viewBinding.prelinkInfo8.description.setText(str);
        viewBinding.prelinkInfo8.getRoot().setVisibility(View.VISIBLE);
    }

    /**
     * Fills and shows row 9 from the legacy IoT JSON's sdn_name and sdn_pwd keys; the icon is
     * resolved from a theme attribute of the current theme, so it follows light or dark styling.
     */
    private void showLegacyIotInfo(){
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String legacyConfig =  qisProfile.getLegacyIoTConfig();
        String iot_ssid = "";
        String iot_wpa_psk = "";
        try {
            JSONObject json = new JSONObject(legacyConfig);
            iot_ssid = json.optString("sdn_name", "");
            iot_wpa_psk = json.optString("sdn_pwd", "");
        } catch (JSONException e) {
            Log.d("AiWizard", "Get legacy Iot data exception.", e);
        }
        int themeID = Utils.getCurrentThemeID( requireActivity() );
        int resID = Utils.getThemeResID( requireActivity(), themeID, R.attr.setup_qis_ic_product_img_qs_iot);
        viewBinding.prelinkInfo9.icon.setImageResource(resID);
        String str = getString( R.string.setup_choose_the_wifi_max_connection_ssid ) + ": " +  iot_ssid;
        viewBinding.prelinkInfo9.title.setText(str);
        str = getString( R.string.setup_choose_the_wifi_max_connection_password)  + ": " + iot_wpa_psk;
        viewBinding.prelinkInfo9.description.setText(str);
        viewBinding.prelinkInfo9.getRoot().setVisibility(View.VISIBLE);
    }

    /**
     * Writes the same row 4 and 2g1 keys as show24GWiFiInfo, but its icon is a themed product
     * image instead of a band icon.
     */
    private void showMainWiFiInfo(){
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiConfig =  qisProfile.getWiFiConfigJson();
        String ssid = "";
        String wpa_psk = "";
        try {
            JSONObject json = new JSONObject(wifiConfig);
            ssid = json.optString("2g1_ssid", "");
            wpa_psk = json.optString("2g1_wpa_psk", "");
        } catch (JSONException e) {
            Log.d("AiWizard", "Get WiFi data exception", e);
        }
        String str = getString( R.string.setup_choose_the_wifi_max_connection_ssid ) + ": " +  ssid;
        viewBinding.prelinkInfo4.title.setText(str);
        str = getString( R.string.setup_choose_the_wifi_max_connection_password)  + ": " + wpa_psk;
        viewBinding.prelinkInfo4.description.setText(str);

        int themeID = Utils.getCurrentThemeID( requireActivity() );
        // A routerMode of 1 or more selects the main_rt attribute and anything lower selects
        // main_ap; for example, 0 gives the main_ap image.
        int resID = mRouter.routerMode >= 1 ? R.attr.setup_qis_ic_product_img_main_rt : R.attr.setup_qis_ic_product_img_main_ap ;
        resID = Utils.getThemeResID( requireActivity(), themeID, resID );
        viewBinding.prelinkInfo4.icon.setImageResource(resID);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned root itself.
        viewBinding = FragmentQisWifiRouterFinal2Binding.inflate(inflater, container, false);
        return viewBinding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Set toolbar title
        ActionBar bar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if(bar != null){
            bar.setTitle( R.string.setup_qis_status_wrap_up);
        }

        // Must run before the init calls below, since they read mRouter.
        mRouter =  WiFiRouterUtils.getInstance().getTargetRouterDevice();
        initMainIcon();
        // The account and SDN rows are built only for business routers.
        if( mActivity.isBusinessRouter ) {
            //Show account info
            initAccountView();
            initSDNView();
        }

        // SDN support is checked first, so a router supporting both SDN and MLO gets the
        // initWiFiInfoView3 layout.
        if( SdnView.isSdnSupported( mRouter) ){
            initWiFiInfoView3();
        } else if( SdnView.isMloSupported(mRouter)){
            initWiFiInfoView2();
        } else{
            initWiFiInfoView();
        }

        // Runs for every router type, after the WiFi rows.
        initAdminInfoView();

        String productID =  mRouter.productId;
        if( Utils.isZenWiFi(productID) || Utils.isBundlePackedProduct(productID) ) {
            initLEDGuideMsg();
        }
        if( Utils.isOutdoorWallMountedSupport(mRouter.productId) ) {
            initWallMountGuide();
        }
        initFinishBtn();
    }

}
