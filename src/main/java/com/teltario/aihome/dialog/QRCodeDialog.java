/*
 * Shows a QR code built by QRCodeUtils from the SSID and password passed to newInstance, together
 * with a close button. onCreate reads the arguments back under the same keys, and onCreateView
 * builds the image and wires the button.
 */
package com.teltario.aihome.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.teltario.aihome.R;
import com.teltario.aihome.util.QRCodeUtils;

public class QRCodeDialog extends ThemeBaseDialog
{
	private int sectionNumber;
	private String ssid;
	private String password;
	
	private ImageView qrImageView;
	private Button closeButton;
	
	public static QRCodeDialog newInstance(int sectionNumber, String ssid_, String password_)
	{
        QRCodeDialog dialog = new QRCodeDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        // These keys must match the ones onCreate reads.
        args.putString("qr_code_ssid", ssid_);
        args.putString("qr_code_password", password_);
        dialog.setArguments(args);
        return dialog;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sectionNumber = getArguments().getInt("section_number");
		ssid = getArguments().getString("qr_code_ssid");
		password = getArguments().getString("qr_code_password");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.dialog_qr_code, container, false);
		
		Dialog dialog = getDialog();
		// Removes the dialog's title bar; the feature has to be requested before content is
		// attached, which DialogFragment does after onCreateView returns.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		qrImageView = rootView.findViewById(R.id.qrCode);
		closeButton = rootView.findViewById(R.id.closeButton);
		
		Bitmap qrCodeBitmap = QRCodeUtils.generateQRCode(ssid, password);
        
        // If generation returns null, the image view keeps whatever the layout gives it.
        if (qrCodeBitmap != null)
        {
        	qrImageView.setImageBitmap(qrCodeBitmap);
        }
		
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing only dismisses; no result is sent back to a caller.
				dismiss();
			}
		});
		
		return rootView;
	}
}
