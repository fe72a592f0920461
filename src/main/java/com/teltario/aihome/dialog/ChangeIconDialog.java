package com.teltario.aihome.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.DeviceIconUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * This dialog picks a client icon, either a built-in device type from the grid or a photo (camera
 * or gallery) cropped to a square. Save syncs the choice to the device.
 */
public class ChangeIconDialog extends ThemeBaseDialog {

    /**
     * The state decides what Save commits. STATE_CANCEL (0) disables Save, and the literal 0 and 1
     * assigned in the adapter match STATE_CANCEL and STATE_SELECT.
     */
    public static int STATE_CANCEL      = 0;
    public static int STATE_SELECT      = 1; //select icon
    public static int STATE_CAPTURE     = 2; //take photo
    public static int STATE_PICK        = 3; //select photo

    private Uri cameraUri;
    private Uri cropUri;
    private Uri currentUri;
    private int iconType;
    private LinkedList iconList;
    private int iconSize;
    private OnDoneCallback callback;
    private int state;
    private FragmentActivity hostActivity;
    private AiHomeEngine engine;
    private ASClient client;
    private int sectionNumber;
    private String mac;
    private ASDevice device;
    private String clientName;
    private ImageView iconView;
    private IconListAdapter adapter;
    private SparseBooleanArray selection;
    private Button saveButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // a class for the items in the recycler view holding the information about icon
    public class IconListAdapter extends RecyclerView.Adapter<IconListAdapter.ViewHolder> {
        private LinkedList items;
        /**
         * A value of -1 means nothing is selected. At most one grid item is selected at a time.
         */
        private int selectedPosition = -1;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private ImageView iconView;
            public LinearLayout container;

            public ListItemHelper.OnClickListener clickListener;

            public ViewHolder(View itemView, ListItemHelper.OnClickListener m){
                super(itemView);
                iconView = itemView.findViewById(R.id.icon);
                container = itemView.findViewById(R.id.layout_icon_container);

                clickListener = m;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view){
                clickListener.onClick(view, getLayoutPosition());
            }
        }

        public IconListAdapter(LinkedList list){
            items = list;
        }

        @Override
        public void onBindViewHolder(IconListAdapter.ViewHolder holder, int position) {
            int[] size = DeviceIconUtils.mapDeviceType((int)items.get(position));
            holder.iconView.setImageDrawable(DeviceIconUtils.getLayeredIcon(hostActivity, size[0], size[1]));
            holder.container.setSelected(selection.get(position, false));
        }

        @Override
        public IconListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View divideItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_change_icon_items, parent, false);
            return new ViewHolder(divideItem, new ListItemHelper.OnClickListener(){
                @Override
                public void onClick(View v, int position) {
                    // Tapping the selected item again deselects it and sets the state to
                    // STATE_CANCEL, which disables Save. Tapping a different item unmarks and
                    // redraws the previous one before marking the new one.
                    if(selection.get(position, false)){
                        selectedPosition = -1;
                        selection.delete(position);
                        v.findViewById(R.id.layout_icon_container).setSelected(false);
                        state = 0;
                    }else{
                        if( selectedPosition == -1){
                            selectedPosition = position;
                        }else{
                            selection.put(selectedPosition, false);
                            notifyItemChanged(selectedPosition);
                            selectedPosition = position;
                        }
                        selection.put(position, true);
                        v.findViewById(R.id.layout_icon_container).setSelected(true);

                        // The chosen type is also previewed in the large icon view.
                        iconType = (int)items.get(position);
                        int[] size = DeviceIconUtils.mapDeviceType(iconType);
                        iconView.setImageDrawable(DeviceIconUtils.getLayeredIcon(hostActivity, size[0], size[1]));

                        state = 1;
                    }
                    updateSaveButton();
                }
            });
        }
        @Override
        public int getItemCount(){
            return items.size();
        }
    }

    private void deleteUri(Uri uri){
        hostActivity.getApplicationContext().getContentResolver().delete(uri, null, null);
    }
    /**
     * This only works for file URIs, such as cropUri. FileProvider content URIs go through
     * deleteUri instead. It returns false if the file is already gone.
     */
    private boolean deleteFile(Uri uri){
        File file = new File(uri.getPath());
        if(file.exists()){
            return file.delete();
        }else{
            return false;
        }
    }

    /**
     * The crop request asks for a 1:1 aspect at 120x120 JPEG, written to outputUri rather than
     * returned in the result Intent ("return-data" is false). The read grant lets the crop
     * activity open a FileProvider input.
     */
    private Intent createCropIntent(Uri image, Uri outputUri){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(image, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        return intent;
    }

    /**
     * The name is timestamped to the second. An existing file with the same name is deleted and
     * recreated empty. An IOException is only printed, so the returned File may not exist.
     */
    private File createImageFile(){
        String filename = "";
        File image = null;
        String time_stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        filename = "Custom_client_" + "IMG_" + time_stamp + ".jpg";
        String filePath = engine.context.getExternalCacheDir().getPath();
        File folder = new File(filePath);
        if(!folder.exists()) {
            folder.mkdirs();
        }
        image = new File(filePath, filename);
        try{
            if(image.exists()){
                image.delete();
            }
            image.createNewFile();
        }catch(IOException e){
            e.printStackTrace();
        }
        return image;
    }

    private void updateSaveButton(){
        saveButton.setEnabled((state != STATE_CANCEL));
    }

    private void launchCamera(){
        File image = createImageFile();
        // The authority must match the app's FileProvider authority (package name plus
        // ".provider"), or getUriForFile throws.
        Uri imageURI = FileProvider.getUriForFile(hostActivity, hostActivity.getApplicationContext().getPackageName()+".provider", image);
        cameraUri = imageURI;
        if(imageURI == null){
            Toast.makeText(hostActivity, "Exception error", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // onActivityResult handles these request codes: 1 is capture, 2 is gallery pick, 3 is
        // crop.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int option = requestCode;
        // Any non-OK result, including a user cancel, deletes the temporary files and disables
        // Save.
        if(resultCode != Activity.RESULT_OK){
            Toast.makeText(hostActivity, R.string.exception_error, Toast.LENGTH_SHORT).show();
            if(cropUri != null) deleteFile(cropUri); //delete cropped file
            if(cameraUri != null) deleteUri(cameraUri); //delete temp file
            state = STATE_CANCEL;
        }else{
            // A camera result is chained into a crop that writes to a new file URI.
            if(option == 1) { //take photo
                state = STATE_CAPTURE;
                cropUri = Uri.fromFile(createImageFile());
                if (cropUri == null) {
                    Toast.makeText(hostActivity, R.string.debug_permission_denial, Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivityForResult(createCropIntent(cameraUri, cropUri), 3);
            }else if(option == 2) { //select photo from gallery
                state = STATE_PICK;
                startActivityForResult(createCropIntent(data.getData(), cropUri), 3);
            }else if(option == 3) { //crop
                try {
                    InputStream in = hostActivity.getContentResolver().openInputStream(cropUri);

                    Bitmap bmap = BitmapFactory.decodeStream(in);
                    // The bitmap is scaled to a square of iconSize, the same size as the preview.
                    Bitmap croppedBitmap = ImageUtils.scaleBitmap(bmap, iconSize, iconSize);

                    if(croppedBitmap != null) {
                        // Only the latest cropped photo is kept. The grid selection is cleared
                        // because the photo replaces any chosen type.
                        if (currentUri != null) deleteFile(currentUri);
                        iconView.setImageBitmap(croppedBitmap);
                        currentUri = cropUri;
                        selection.clear();
                        adapter.notifyDataSetChanged();
                    }else{
                        state = STATE_CANCEL;
                        Log.d("ASDevice", "Crop photo bitmap null!");
                        if(cropUri != null) deleteFile(cropUri);
                    }
                } catch (FileNotFoundException e) {
                    state = STATE_CANCEL;
                    if(cropUri != null) deleteFile(cropUri);
                    e.printStackTrace();
                }
                // The camera temp file is deleted after the crop, whether the crop succeeded or
                // not.
                if(cameraUri != null) deleteUri(cameraUri);
            }
        }

        updateSaveButton();
    }

    @Override
    protected void onAttachToContext(Context context){
        hostActivity = (FragmentActivity) context;
    }

    @Override
    public void onCancel(DialogInterface dialog){
        // Dismissing by back or an outside tap discards an unsaved cropped photo, just as the
        // Cancel button does.
        if(currentUri != null) deleteFile(currentUri);
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sectionNumber = getArguments().getInt("section_number", 1);
        mac = getArguments().getString("section_mac");
        Log.d("AiHome", "Client mac address in change icon dialog : "+mac);
        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        // The client is matched by uuid against the mac argument, ignoring case. If there is no
        // match, an empty client is created so the dialog still has something to edit.
        for(int i = 0; i < device.clientList.size(); i++){
            ASClient record = (ASClient)device.clientList.get(i);
            if(record.uuid.equalsIgnoreCase(mac)){
                client = record;
                break;
            }
        }

        if(client == null){
            client = device.createClient(mac); // create an empty client object;
            Log.d("AiHome", "Client data is null in change icon dialog. Create an empty client object");
        }

        // The grid list is built in deviceOrder, skipping any type whose mapDeviceType pair equals
        // one already kept. Each distinct image therefore appears once, and the first type in
        // order wins.
        iconList = new LinkedList();
        for(int i : DeviceIconUtils.deviceOrder){
            boolean isExisted = false;
            int[] typeSize = DeviceIconUtils.mapDeviceType(i);
            for(Object icon : iconList){
                // don't put the icons with same size inside to list
                if(Arrays.equals(typeSize, DeviceIconUtils.mapDeviceType((int)icon))){
                    isExisted = true;
                    break;
                }
            }
            if(!isExisted) iconList.offer(i);
        }

        selection = new SparseBooleanArray();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialogView = inflater.inflate(R.layout.dialog_change_icon, container, false);

        TextView title = dialogView.findViewById(R.id.section_label);
        // The title is set from client.mac.
        clientName = client.mac;
        title.setText(clientName);

        RecyclerView iconRecyclerView = dialogView.findViewById(R.id.iconRecyclerView);
        iconRecyclerView.setLayoutManager(new GridLayoutManager(hostActivity, 4));
        adapter = new IconListAdapter(iconList);
        iconRecyclerView.setAdapter(adapter);

        Button cancelButton = dialogView.findViewById(R.id.change_icon_cancel_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentUri != null) deleteFile(currentUri);
                dismiss();
            }
        });

        saveButton = dialogView.findViewById(R.id.save_btn);

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // A photo save first syncs a "delete" command with the client's hostname as its
                // type and clears the alias, then uploads currentUri.
                if(state == STATE_CAPTURE || state == STATE_PICK){
                    Log.d("k99", "Sync mCurrentUri : " + currentUri);
                    try {
                        JSONObject syncJObject = new JSONObject();
                        JSONObject syncDataJObject = new JSONObject();

                        syncDataJObject.put("command", "delete");  // delete or set
                        syncDataJObject.put("type", client.hostname);

                        syncJObject.put(mac, syncDataJObject);
                        device.setClientIconTypes(syncJObject);
                        client.alias = "";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    ASCommit commit = device.uploadClientIcon(mac, 0, 6, currentUri);
                    if(callback != null && commit != null) callback.onDone(commit, currentUri.toString());
                }else if(state == STATE_SELECT){
                    try{
                        JSONObject syncJObject = new JSONObject();
                        JSONObject syncDataJObject = new JSONObject();

                        syncDataJObject.put("type", iconType);
                        syncJObject.put(mac, syncDataJObject);

                        ASCommit commit = device.setClientIconTypes(syncJObject);
                        device.clearClientIcon(mac);

                        Uri iconUri = Uri.parse(client.userIcon);
                        File oldIcon = new File(iconUri.getPath());
                        if(oldIcon.exists()){
                            boolean delete = oldIcon.delete();
                            Log.d("ASDevice", "Delete old icon : "+delete);
                        }

                        client.isManaged = false;
                        client.userIcon = "";

                        if(callback != null && commit != null) callback.onDone(commit);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                // The callback is dropped after saving, so it fires at most once.
                callback = null;
            }
        });

        updateSaveButton();

        // This is 80% of icon_size_large; for example, 100 px gives 80. The crop result is scaled
        // to the same size.
        int temp = (int)Math.round(getResources().getDimensionPixelSize(R.dimen.icon_size_large)*0.8);
        iconSize = temp;
        iconView = dialogView.findViewById(R.id.icon_view);
        // A managed client's userIcon holds the URI of a custom image.
        if(client.isManaged){
            Uri imageUri = Uri.parse(client.userIcon);
            Bitmap bmap = ImageUtils.decodeBitmap(hostActivity, imageUri, iconSize);
            if(bmap != null) iconView.setImageBitmap(bmap);
        }else{
            Drawable defaultIcon = DeviceIconUtils.getDeviceIcon(hostActivity, client, true);
            iconView.setImageDrawable(defaultIcon);
        }

        return dialogView;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        hostActivity = null;
    }

    @Override
    public void onPause(){
        super.onPause();
        // The engine timer is restarted when the dialog pauses and stopped again in onResume, so
        // it never runs while the dialog is in front.
        engine.startTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Request 1010 launches the camera only if every requested permission was granted. An
        // empty result counts as a denial.
        if(requestCode == 1010){
            if (grantResults.length > 0) {
                for(int i = 0; i < grantResults.length; i++){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        Log.d("ASDevice", "Permission denied :"+permissions[i]);
                        Toast.makeText(hostActivity, R.string.debug_permission_denial, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                launchCamera();
            } else {
                Toast.makeText(hostActivity, R.string.debug_permission_denial, Toast.LENGTH_SHORT).show();
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        engine.stopTimer();
    }

    public interface OnDoneCallback {
        void onDone(ASCommit commit);
        void onDone(ASCommit commit, String url);
    }
}
