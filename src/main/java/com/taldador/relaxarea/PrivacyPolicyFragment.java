/*
 * Inflates the fragment_privacy_policy layout as this fragment's whole view, which MainActivity
 * shows when the options menu's privacy item is chosen; the fragment manager attaches it.
 */
package com.taldador.relaxarea;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class PrivacyPolicyFragment extends Fragment {

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false);
    }
}
