/*
 * Sets up the start menu: each start button writes the game type and play mode into static fields
 * of MainActivity, then switches the bottom navigation to the dashboard item. ContentFragment
 * copies gameWhich when it is constructed and reads gameMode while it runs. Only the two-player
 * and versus-computer buttons stay visible. Five test buttons are hidden but still wired:
 * computer-against-computer, mailing the saved data file, deleting that file and the database, and
 * starting the NSD server or client.
 */
package com.taldador.relaxarea;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.taldador.relaxarea.socketNSD.clientNSD;
import com.taldador.relaxarea.socketNSD.serverNSD;

public class HomeFragment extends Fragment {
    private Button start_btn;
    private Button start_btn_AI;
    private Button start_btn_AI_vs_AI;
    private Button start_btn_sendMail;
    private Button start_btn_deleteFile;
    private Button start_btn_server;
    private Button start_btn_client;
    /**
     * Copied from MainActivity.navigation when the fragment is constructed, so that field must be
     * set before any HomeFragment is created.
     */
    private BottomNavigationView navigationView = MainActivity.navigation;


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up through the activity because the buttons are part of this fragment's inflated
        // layout, which is attached by now.
        start_btn = getActivity().findViewById(R.id.start_btn);
        start_btn_AI = getActivity().findViewById(R.id.start_btn_AI);
        start_btn_AI_vs_AI = getActivity().findViewById(R.id.start_btn_AI_vs_AI);
        start_btn_sendMail = getActivity().findViewById(R.id.start_btn_sendMail);
        start_btn_deleteFile = getActivity().findViewById(R.id.start_btn_delete);
        start_btn_server = getActivity().findViewById(R.id.start_btn_server);
        start_btn_client = getActivity().findViewById(R.id.start_btn_client);

        //hide the test buttons
        start_btn_AI_vs_AI.setVisibility(View.GONE);
        start_btn_sendMail.setVisibility(View.GONE);
        start_btn_deleteFile.setVisibility(View.GONE);
        start_btn_server.setVisibility(View.GONE);
        start_btn_client.setVisibility(View.GONE);
        init();
    }

    private void init() {

        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are set before navigating so they are already in place when the game
                // screen reads them. Mode 1 is two players on one device, mode 2 is play against
                // the computer, and mode 3 is auto-play.
                MainActivity.gameWhich = 1;
                MainActivity.gameMode = 1;
                navigationView.setSelectedItemId(R.id.navigation_dashboard);
            }
        });

        start_btn_AI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.gameWhich = 1;
                MainActivity.gameMode = 2;
                navigationView.setSelectedItemId(R.id.navigation_dashboard);
            }
        });

        start_btn_AI_vs_AI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.gameWhich = 1;
                MainActivity.gameMode = 3;
                navigationView.setSelectedItemId(R.id.navigation_dashboard);
            }
        });

        start_btn_sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The internal storage file's text becomes the body of an ACTION_SEND intent. The
                // chooser lets the user pick an app; if none can handle it, the exception is only
                // logged.
                String fileText = new ReadWriteFilesActivity(getActivity()).readFileOnInternalStorage();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"player@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "app Relax chess data ");
                intent.putExtra(Intent.EXTRA_TEXT, fileText);
                intent.setType("plain/text");
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));

                } catch (ActivityNotFoundException e) {
                    Log.d("debug", "false, send mail testing....");

                }
            }
        });

        start_btn_deleteFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes both the internal storage file and the database named by
                // MainActivity.DBname.
                new ReadWriteFilesActivity(getActivity()).deleteFileInternalStorage();
                getActivity().deleteDatabase(MainActivity.DBname);
            }
        });

        start_btn_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new serverNSD();
            }
        });

        start_btn_client.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new clientNSD().getServiceInfo();
            }
        });

    }
}
