/*
 * A settings screen for the ring tone and the vibration mode. On first view creation it loads
 * every device tone into a map sorted by title and restores the saved vibration radio choice and
 * tone. It then lists the tones behind a "Default Ring Tone" entry. Tapping an entry previews it
 * through the single Ringtone r, stopping any tone still playing. OK saves the tone, Cancel leaves
 * the saved tone unchanged, and each radio button writes vibrationType the moment it is clicked,
 * so Cancel does not undo that. The preview is stopped on OK, Cancel and destroy.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Adapter.MyAdapter;
import com.freedoctorsonline.drsb.R;

import java.util.TreeMap;

public class SettingRingTones extends ParentFragment
{
    @view
    public AppCompatRadioButton  vibrateSoundRdb, vibrateOnlyRdb, soundRdb;
    @view
    public AppCompatCheckBox vibrateOnlyChk;
    @view
    public AppCompatTextView tvOk, tvCancel;
    @view
    ListView theListView;
    /**
     * Set only during first creation; the radio handlers and tvOk write through it.
     */
    SharedPreferences sharedPreferences;

    public boolean viewCreated = true;
    /**
     * Maps title to URI text. Rows sharing a title overwrite each other, so only the last of them
     * is listed.
     */
    TreeMap<String, String> list;
    /**
     * The tone currently previewing, or null; only one plays at a time.
     */
    Ringtone r;

    /**
     * An empty path stands for the default entry.
     */
    String path = "", ringTone = "";
    int vibrationType = 1;

    @Override
    public @Nullable
    View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView (inflater, container, savedInstanceState);
        if (viewCreated)
        {
            mFragView = inflater.inflate (R.layout.setting_ring_tones, container, false);
            initAnnotation (this);
            setHasOptionsMenu (true);
            // This must run before the keys array is built, because that code reads list.
            getRingTones ();
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            vibrationType = sharedPreferences.getInt("vibrationType",1);
            // Any stored value other than 1 or 2, including the 3 written by tvOk, checks
            // vibrateOnlyRdb.
            if(vibrationType == 1)
            {
                soundRdb.setChecked(true);
            }
            else if(vibrationType == 2)
            {
                vibrateSoundRdb.setChecked(true);
            }
            else
            {
                vibrateOnlyRdb.setChecked(true);
            }
            int selectedIndex = 0 ;
            // One slot larger than the map: index 0 is the default entry, and titles fill 1..n in
            // sorted order. With 3 tones, keys has 4 entries. selectedIndex stays 0 when the saved
            // name is absent or not found; a saved tone that is found is what OK keeps.
            String keys[] = new String[list.keySet().size()+1];
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences (getActivity ());
            keys[0] = "Default Ring Tone";
            int i = 1 ;
            for(String key : list.keySet())
            {
                keys[i] = key;
                // Titles in the map are unique, so at most one entry matches and sets the initial
                // selection.
                if(defaultSharedPreferences.getString ("ringTone","").equals (key))
                {
                    selectedIndex = i ;
                    ringTone = key;
                    path = list.get(key);
                }
                i++;
            }
            final MyAdapter adapter = new MyAdapter (getContext(), keys);
            theListView = mFragView.findViewById (R.id.theListView);
            theListView.setAdapter(adapter);
            theListView.setOnItemClickListener (new AdapterView.OnItemClickListener ()
            {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id)
                {
                    adapter.setSelectedIndex (position);
                    adapter.notifyDataSetChanged();
                    // Entry 0 has no map entry, so its path is cleared and the device default is
                    // played instead.
                    if(position > 0)
                    {
                        path = list.get(keys[position]);
                    }
                    else
                    {
                        path = "" ;
                    }
                    ringTone = keys[position];
                    // A tone that has finished playing is not stopped here; it is simply replaced
                    // below.
                    if (r != null && r.isPlaying ())
                    {
                        r.stop ();
                        r = null;
                    }

                    Uri ringtoneUri = null;

                    if(path.length ()>0)
                    {
                        ringtoneUri = Uri.parse (path);
                    }
                    else
                    {
                        ringtoneUri = RingtoneManager.getDefaultUri (RingtoneManager.TYPE_RINGTONE);
                    }
                r = RingtoneManager.getRingtone (getActivity ().getApplicationContext (), ringtoneUri);
                r.play ();
                }
            });
            // Marks the restored entry, or entry 0, and scrolls the list to it.
            adapter.setSelectedIndex (selectedIndex);
            theListView.setSelection (selectedIndex);
            adapter.notifyDataSetChanged ();
            viewCreated = false;
        }
        ((PatientLoginMainActivity)getActivity ()).toolbarTitle.setText ("Change Ringtone");
        return mFragView;
    }

    /**
     * TYPE_ALL lists every tone type the manager knows. Each value is the base URI, a slash and
     * the row ID; for example, base B with ID 12 is stored as "B/12".
     */
    public void getRingTones(){
        RingtoneManager manager = new RingtoneManager(getActivity());
        //Set the ringtone type to fetch
        manager.setType(RingtoneManager.TYPE_ALL);
        //Get the cursor
        Cursor cursor = manager.getCursor();
        list = new TreeMap<>();
        while(cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            String notificationRingtoneID = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            list.put(notificationTitle,notificationUri+"/"+notificationRingtoneID);
        }
    }

    @onClick
    public void tvOk(){
        // Stops the preview before saving, so it does not keep playing after the screen closes.
        if (r != null && r.isPlaying ()) {
            r.stop();
            r = null;
        }
        // A checked checkbox saves 3 (vibrate only); otherwise the radio choice stays saved.
        if(vibrateOnlyChk.isChecked())
        {
            SharedPreferences.Editor editor = sharedPreferences.edit ();
            editor.putInt ("vibrationType", 3);
            editor.apply ();
        }
        SharedPreferences.Editor editor1 = PreferenceManager.getDefaultSharedPreferences(getActivity ()).edit();
        // The tone shown selected is saved: the one tapped in this visit, else the one saved
        // before. The default entry removes the stored tone.
        if(path.length ()>0)
        {
            editor1.putString ("ringTone", ringTone);
            editor1.putString ("ringToneUri", path);
        }
        else
        {
            editor1.remove ("ringTone");
            editor1.remove ("ringToneUri");
        }

        // Both keys are written or removed in one apply, so they always change together.
        editor1.apply ();


        ((PatientLoginMainActivity)getActivity ()).showSnackBar ("Ringtone selected successfully");
        getActivity ().getSupportFragmentManager ().popBackStack ();
    }

    @onClick
    public void tvCancel(){
        if (r != null && r.isPlaying ()) {
            r.stop();
            r = null;
        }
        // Only the tone choice is discarded; vibrationType values written by the radio clicks
        // remain saved.
        getActivity ().getSupportFragmentManager ().popBackStack ();
    }

    @Override
    public void onDestroy ()
    {
        // Stopped here too, so a preview cannot outlive the fragment when it is destroyed without
        // OK or Cancel.
        if (r != null && r.isPlaying ()) {
            r.stop();
            r = null;
        }
        super.onDestroy ();
    }

    @onClick
    public void vibrateSoundRdb(){
        // Saved immediately on click, not on OK.
        SharedPreferences.Editor editor = sharedPreferences.edit ();
        editor.putInt ("vibrationType", 2);
        editor.apply ();
    }

    @onClick
    public void vibrateOnlyRdb(){
        SharedPreferences.Editor editor = sharedPreferences.edit ();
        editor.putInt ("vibrationType", 3);
        editor.apply ();
    }

    @onClick
    public void soundRdb(){
        SharedPreferences.Editor editor = sharedPreferences.edit ();
        editor.putInt ("vibrationType", 1);
        editor.apply ();

    }

    @onClick
    public void vibrateOnlyChk(){
        if(vibrateOnlyChk.isChecked())
        {
            // INVISIBLE hides the list but keeps its space in the layout, and disabling it blocks
            // taps while hidden.
            theListView.setEnabled (false);
            theListView.setVisibility (View.INVISIBLE);
        }
        else
        {
            theListView.setVisibility (View.VISIBLE);
            theListView.setEnabled (true);
        }
    }
}
