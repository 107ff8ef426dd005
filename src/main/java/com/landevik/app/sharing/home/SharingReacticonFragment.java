package com.landevik.app.sharing.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.landevik.app.Definications;
import com.landevik.app.sharing.tagfolder.SharingTagFolderActivity;
import com.landevik.app.ui.home.ReacticonFragment;

/**
 * Folder tab of the picker flow. A folder opens its pictures for a pick, and the picked image goes
 * back to the calling app.
 */
public class SharingReacticonFragment extends ReacticonFragment {
	/**
	 * The result SharingTagFolderActivity sets with the picked image's intent.
	 */
	public static final int RESULT_IMAGE_PICKED = Activity.RESULT_FIRST_USER + 1;
	private static final int REQUESTCODE_PICK_IN_FOLDER = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Replaces the inherited click listener before createView runs.
		gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), SharingTagFolderActivity.class);
				intent.putExtra(Definications.PARAM_INTENT, position);
				startActivityForResult(intent, REQUESTCODE_PICK_IN_FOLDER);
			}
		};

		return createView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_IMAGE_PICKED) {
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}
}
