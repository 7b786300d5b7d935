/*
 * Shows a three-wheel dialog for picking a meeting date, time and location from an
 * AvailabilitiesContainer, whose map is keyed by date, then by time, then holds a list of
 * LocationIdPair entries. The constructor fills in any missing starting values from the container.
 * onCreate binds the wheels and hands the starting values to setUpPickers. Listeners then cascade
 * changes downward: a new date reloads the time wheel, and a new time reloads the location wheel.
 * The set button passes the chosen date and time strings and the tracked locationIdPair to the two
 * setters, then dismisses.
 */
package com.meldavo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.meeting.AvailabilitiesContainer;
import com.meldavo.nativenetworking.meeting.DateTimeSetter;
import com.meldavo.nativenetworking.meeting.LocationIdPair;
import com.meldavo.nativenetworking.meeting.LocationSetter;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Deprecated
public class CreateMeetingChooserDialog extends Dialog {

    /**
     * Receives the chosen date and time; the set button calls neither setter when this is null.
     */
    private DateTimeSetter dateTimeSetter;
    /**
     * Starting date and time; setUpPickers looks both up directly in the availability map, so each
     * must be a key there.
     */
    private String date;
    private String time;
    private AvailabilitiesContainer availabilitiesContainer;
    /**
     * Current location choice, read by the set button and replaced only by the location wheel's
     * change listener.
     */
    private LocationIdPair locationIdPair;
    private LocationSetter locationSetter;

    /**
     * The listeners in setUpPickers read each other's wheels, so all three are bound in onCreate
     * before setUpPickers runs.
     */
    private NumberPicker locationPicker;
    private NumberPicker datePicker;
    private NumberPicker timePicker;


    public CreateMeetingChooserDialog(Activity activity, DateTimeSetter dateTimeSetter, LocationSetter locationSetter, AvailabilitiesContainer availabilitiesContainer, String date, String time, LocationIdPair locationIdPair) {
        super(activity);
        this.dateTimeSetter = dateTimeSetter;
        this.availabilitiesContainer = availabilitiesContainer;
        this.locationSetter = locationSetter;
        // Null arguments fall back to the container's first available entries, so setUpPickers
        // gets starting keys even when the caller has no selection.
        this.date = date == null ? availabilitiesContainer.getFirstAvailableDate() : date;
        this.time = time == null ? availabilitiesContainer.getFirstAvailableTime() : time;
        this.locationIdPair = locationIdPair == null ? availabilitiesContainer.getFirstAvailableLocation() : locationIdPair;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.date_time_location_picker_layout);

        //first extract pickers
        this.timePicker = (NumberPicker) findViewById(R.id.meeting_details_time_picker);
        this.datePicker = (NumberPicker) findViewById(R.id.meeting_details_date_picker);
        this.locationPicker = (NumberPicker) findViewById(R.id.meeting_details_location_picker);

        // Runs only after all three wheels are bound, because it fills them and registers
        // listeners that reference each of them.
        setUpPickers(date, time, locationIdPair);

        Button setBtn = (Button)findViewById(R.id.submit_btn);
        setBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                    if(dateTimeSetter != null) {
                        // Passes the labels at each wheel's current index rather than the index
                        // itself, so the setter gets date and time strings in the same form as the
                        // map keys.
                        dateTimeSetter.setDateTime(
                                datePicker.
                                        getDisplayedValues()
                                [datePicker.getValue()],
                                timePicker.
                                        getDisplayedValues()
                                        [timePicker.getValue()]);
                        // The location comes from the field: either the initial value or the last
                        // pair picked on the location wheel.
                        locationSetter.setLocation(locationIdPair);
                    }
                    // Reached only when both setter calls return normally; an exception jumps to
                    // the empty catch and the dialog stays open.
                    dismiss();
                } catch (Exception e) {}
            }
        });
        setBtn.setText(LocalizationManager.getString("settings_choose_language_promt"));
        setBtn.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        Button cancelBtn = (Button)findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        cancelBtn.setText(LocalizationManager.getString("cancel"));
        cancelBtn.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());

        MegTextView dateLabelText = (MegTextView) findViewById(R.id.meeting_details_date_label);
        MegTextView timeLabelText = (MegTextView) findViewById(R.id.meeting_details_time_label);
        MegTextView locationLabelText = (MegTextView) findViewById(R.id.meeting_details_location_label);

        locationLabelText.setText(LocalizationManager.getString("tab_title_locations"));
        timeLabelText.setText(LocalizationManager.getString("meg_time"));
        dateLabelText.setText(LocalizationManager.getString("meg_date"));
    }

    private void setUpPickers(String date, String time, LocationIdPair location){

        // The listeners below capture this same map, so they look up against the data read here.
        Map<String, Map<String, List<LocationIdPair>>> availabilities = availabilitiesContainer.getAvailabilities();

        //populate dates array
        String[] datesArray = availabilities.keySet().toArray(
                new String[availabilities.keySet().size()]);
        // Wheel indexes follow sorted string order, not map order; getIndexOf maps the starting
        // date back to its sorted position.
        Arrays.sort(datesArray);
        datePicker.setDisplayedValues(datesArray);
        datePicker.setMinValue(0);
        // A range of 0..n-1 gives every index a label in the displayed array.
        datePicker.setMaxValue(availabilities.keySet().size() - 1);
        datePicker.setWrapSelectorWheel(false);
        // getIndexOf falls back to 0, so an unknown starting date shows the first sorted date,
        // while the time wheel below is still built from the date argument itself.
        datePicker.setValue(getIndexOf(date, datesArray));

        // populates times according to selected date
        Map<String, List<LocationIdPair>> timesMap = availabilities.get(date);
        // Requires date to be a key of availabilities; get returns null otherwise, and keySet() on
        // null throws.
        String[] timesArray = timesMap.keySet().toArray(new String[timesMap.keySet().size()]);
        Arrays.sort(timesArray);
        timePicker.setDisplayedValues(timesArray);
        timePicker.setMinValue(0);
        timePicker.setMaxValue(timesArray.length - 1);
        timePicker.setWrapSelectorWheel(false);
        timePicker.setValue(getIndexOf(time, timesArray));

        // populates locations according to selected date and time
        List<LocationIdPair> locationPariList = timesMap.get(time);
        List<String> locations = new ArrayList<String>();
        // Names are collected in list order. The sorted copy only drives the display, and the
        // location listener rebuilds this unsorted order to map a name back to its pair.
        for(LocationIdPair locationIdPair : locationPariList){
            locations.add(locationIdPair.getLocationName());
        }
        String[] locationsArray = locations.toArray(new String[locations.size()]);
        Arrays.sort(locationsArray);
        locationPicker.setDisplayedValues(locationsArray);
        locationPicker.setMinValue(0);
        locationPicker.setMaxValue(locations.size() - 1);
        locationPicker.setWrapSelectorWheel(false);
        // Preselects by name: pairs [Hall B, Hall A] display as [Hall A, Hall B], so a starting
        // Hall B gives index 1.
        locationPicker.setValue(getIndexOf(location.getLocationName(), locationsArray));

        //setting listeners
        datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Reloads only the time wheel for the date label now shown; the location wheel
                // keeps its current contents here.
                try {
                    // get time and set to time picker
                    Map<String, List<LocationIdPair>> timesMap = availabilities.get(
                            String.valueOf(datePicker.getDisplayedValues()[datePicker.getValue()]));
                    String[] timesArray = timesMap.keySet().toArray(
                            new String[timesMap.keySet().size()]);
                    Arrays.sort(timesArray);
                    // The wheel reads its displayed array across minValue..maxValue, so at no step
                    // may that range outgrow the array. When the range grows, the longer array
                    // goes in before the larger max. When it shrinks, max drops before the shorter
                    // array replaces the old one. Example: going from 4 times to 2 sets max to 1
                    // first, then installs the 2-item array.
                    int maxV = timePicker.getMaxValue(), max = timesArray.length - 1;
                    if (max > maxV) {
                        timePicker.setMinValue(0);
                        // The value goes to 0 before the range changes, so it stays in range
                        // whether the range grows or shrinks.
                        timePicker.setValue(0);
                        timePicker.setDisplayedValues(timesArray);
                        timePicker.setMaxValue(max);
                    } else {
                        timePicker.setMinValue(0);
                        timePicker.setValue(0);
                        timePicker.setMaxValue(max);
                        timePicker.setDisplayedValues(timesArray);
                    }
                }catch(Exception e){}
            }
        });
        // While the date wheel moves, the time and location wheels are disabled, and they are
        // re-enabled once it settles, so they can't be spun while being reloaded.
        datePicker.setOnScrollListener(new NumberPicker.OnScrollListener(){
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
                try {
                    if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                        timePicker.setEnabled(true);
                        locationPicker.setEnabled(true);
                    } else {
                        timePicker.setEnabled(false);
                        locationPicker.setEnabled(false);
                    }
                }catch(Exception e){}
            }
        });
        timePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Looks up locations with the labels at the current date and time indexes. It then
                // resizes the location wheel with the same grow-or-shrink ordering as the date
                // listener. The location selection resets to 0 while locationIdPair keeps its
                // previous pair.
                try {
                    // get locations for the selected date and time and set them to the location picker
                    Map<String, List<LocationIdPair>> timesMap = availabilities.get(String.valueOf(
                            datePicker.getDisplayedValues()[datePicker.getValue()]));
                    List<LocationIdPair> locationPariList = timesMap.get(String.valueOf(
                            timePicker.getDisplayedValues()[timePicker.getValue()]));
                    List<String> locations = new ArrayList<>();
                    for (LocationIdPair locationIdPair : locationPariList) {
                        locations.add(locationIdPair.getLocationName());
                    }
                    String[] locationArray = locations.toArray(new String[locations.size()]);
                    Arrays.sort(locationArray);
                    int maxV = locationPicker.getMaxValue(), max = locationArray.length - 1;
                    if (max > maxV) {
                        locationPicker.setMinValue(0);
                        locationPicker.setValue(0);
                        locationPicker.setDisplayedValues(locationArray);
                        locationPicker.setMaxValue(max);
                    } else {
                        locationPicker.setMinValue(0);
                        locationPicker.setValue(0);
                        locationPicker.setMaxValue(max);
                        locationPicker.setDisplayedValues(locationArray);
                    }
                }catch(Exception e){}
            }
        });
        // Mirrors the date scroll listener: while time scrolls, the date and location wheels are
        // disabled.
        timePicker.setOnScrollListener(new NumberPicker.OnScrollListener(){
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
                try {
                    if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                        datePicker.setEnabled(true);
                        locationPicker.setEnabled(true);
                    } else {
                        datePicker.setEnabled(false);
                        locationPicker.setEnabled(false);
                    }
                }catch(Exception e){}
            }
        });
        locationPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Maps the shown name back to its pair. Names are rebuilt in the list's unsorted
                // order, so getIndexOf's index into them is also the pair's index. Example: pairs
                // [Hall B, Hall A] with Hall A selected give index 1, then
                // locationPairList.get(1).
                Map<String, List<LocationIdPair> > timesMap = availabilities.get(String.valueOf(
                        datePicker.getDisplayedValues()[datePicker.getValue()]));
                List<LocationIdPair> locationPairList = timesMap.get(String.valueOf(
                        timePicker.getDisplayedValues()[timePicker.getValue() ]));
                List<String> locations = new ArrayList<>();
                for(LocationIdPair locationIdPair : locationPairList){
                    locations.add(locationIdPair.getLocationName());
                }
                locationIdPair = locationPairList.get(
                        getIndexOf(
                                locationPicker.getDisplayedValues()[locationPicker.getValue()],
                                locations.toArray(new String[locations.size()])));
            }
        });
        // The scroll listeners toggle enabled state, so all three wheels start enabled.
        datePicker.setEnabled(true);
        timePicker.setEnabled(true);
        locationPicker.setEnabled(true);
    }

    /**
     * Linear scan for an equals match, returning the first matching index, or 0 when nothing
     * matches. Example: "10:00" in [09:00, 10:00] gives 1, while "11:00" gives 0, selecting the
     * first entry.
     */
    private int getIndexOf(String displayValue, String[] stringArray){
        int i = 0;
        for (String item : stringArray) {
            if (item.equals(displayValue))
                return i;
            ++i;
        }
        return 0;
    }
}
