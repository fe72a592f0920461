/*
 * Checks whether adding one node, or a batch of wireless clients, would exceed a device's
 * access-list limits, and shows an error dialog when it would. Both methods pick a result code
 * from the device's aclSplitLimit, aclNodeLimitOnly and aclSharedLimit flags and its node and
 * client counts. They build and show the dialog only when that code is nonzero, then return the
 * code so the caller can stop the add.
 */
package com.teltario.aihome.wizard;

import android.app.AlertDialog;
import android.content.Context;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;

public class ACLFeature {

	// Returns 0 when the limit is not reached, 1 for the fixed limit of 64, 2 for the device's maximum.
	public static int checkNewNodeLimit(Context context, ASDevice device) {

		int type = 0;

		// With split limits, nodes alone are capped at 64 if the device limits nodes only or has
		// no clients yet, for example 64 nodes plus one gives 65 > 64, so type 1; otherwise nodes
		// and clients share aclMaxCount.
		if (device.aclSplitLimit) {
			if (device.aclNodeLimitOnly) {
				if (device.aclNodeCount + 1 > 64) type = 1;
			} else if (device.aclClientCount == 0) {
				if (device.aclNodeCount + 1 > 64) type = 1;
			} else {
				// For example, 10 nodes, 20 clients and aclMaxCount 30 give 10 + 20 + 1 = 31 > 30,
				// so type 2.
				if (device.aclNodeCount + device.aclClientCount + 1 > device.aclMaxCount) type = 2;
			}
		} else {
			if (device.aclNodeCount + device.aclClientCount + 1 > device.aclMaxCount) type = 2;
		}

		if (type > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.error_title);

			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append(context.getString(R.string.ac_acl_dialog_title));
			stringBuilder.append("\n");
			stringBuilder.append(context.getString(R.string.ac_acl_dialog_description));
			stringBuilder.append("\n").
					append("\n");

			// The node line is added whenever nodes exist, even for type 1; the client line needs
			// type 2 because only that type counts clients against the limit.
			if (device.aclNodeCount != 0) {
				stringBuilder.append("* ").
						append(context.getString(R.string.ac_acl_node)).
						append("\n");
			}

			if (type == 2 && device.aclClientCount != 0) {

				String message = context.getString(R.string.ac_acl_limit_temporarily_exceeded);
				message = ASStringTool.replacePlaceholder(message, context.getString(R.string.ac_acl_wireless_clients));

				stringBuilder.append("* ").
						append(message).
						append("\n");
			}

			builder.setMessage(stringBuilder.toString());
			builder.setPositiveButton(R.string.ok, null);
			builder.show();
		}

		return type;
	}

	/**
	 * Same 0/1/2 result as checkNewNodeLimit, but for adding clientCount clients at once, with the
	 * roles of nodes and clients swapped.
	 */
	public static int checkAddedNodeLimit(Context context, ASDevice device, int clientCount) {

		int type = 0;

		if (device.aclSplitLimit) {
			// Clients share aclMaxCount with nodes only when aclSharedLimit is set and nodes
			// exist; otherwise clients alone are capped at 64, for example 60 existing plus 5 new
			// gives 65 > 64, so type 1.
			if (device.aclSharedLimit && device.aclNodeCount != 0) {
				if (device.aclNodeCount + device.aclClientCount + clientCount > device.aclMaxCount) type = 2;
			} else {
				if (device.aclClientCount + clientCount > 64) type = 1;
			}
		} else {
			if (device.aclNodeCount + device.aclClientCount + clientCount > device.aclMaxCount) type = 2;
		}

		if (type > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.error_title);

			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append(context.getString(R.string.ac_acl_dialog_title));
			stringBuilder.append("\n");
			stringBuilder.append(context.getString(R.string.ac_acl_dialog_description));
			stringBuilder.append("\n").
					append("\n");

			// Here the client line shows for both types, while the node line is added only for
			// type 2.
			if (device.aclClientCount != 0) {

				String message = context.getString(R.string.ac_acl_limit_temporarily_exceeded);
				message = ASStringTool.replacePlaceholder(message, context.getString(R.string.ac_acl_wireless_clients));

				stringBuilder.append("* ").
						append(message).
						append("\n");
			}

			if (type == 2 && device.aclNodeCount != 0) {
				stringBuilder.append("* ").
						append(context.getString(R.string.ac_acl_node)).
						append("\n");
			}

			builder.setMessage(stringBuilder.toString());
			builder.setPositiveButton(R.string.ok, null);
			builder.show();
		}

		return type;
	}
}
