/*
 * Opens the map screen with a storeList extra shaped like the stores search answer, then reads
 * markers, camera and info window from the SupportMapFragment's GoogleMap. open builds the
 * activity and idles the main looper; map asks for the map asynchronously and idles again so its
 * callback has run. The first test uses the near-me shape (latitude and longitude fields with
 * method "gps"). The second uses the area shape (store_lat and store_long), then lists with no
 * usable store, no store list and unreadable text.
 */
package com.talrimex.india.screens.StoreLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.talrimex.india.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The stores on the map. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    private static MapsActivity open(Intent intent) {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // Idling runs the work posted during setup, so the map and its markers exist before the
        // test reads them.
        ShadowLooper.idleMainLooper();
        return maps;
    }

    private static GoogleMap map(MapsActivity maps) {
        // A one-element array lets the lambda hand the map out, since a lambda cannot assign a
        // local variable; the slot stays null if the callback never ran.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    private static Intent intent(String storeList) {
        return new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra("storeList", storeList);
    }

    @Test
    public void eachStoreNearTheUserIsAMarkerShowingTheStore() {
        // as the stores-near-me search sends them; stores without a position are left out
        Intent intent = intent("{status:'true',result:{store_list:["
                + "{store_id:'1003',store_name:'Store Bandra',store_address:'88 Hill Road',zipcode:'400050',latitude:'19.0596',longitude:'72.8295',contact_person:'Anil',mobile_no:'9000011003'},"
                + "{store_id:'9',store_name:'Nowhere',latitude:'',longitude:'72.8'},{store_id:'8',store_name:'Zero',latitude:'0',longitude:'0'},"
                + "{store_id:'1001',store_name:'Store Andheri',store_address:'12 S V Road',latitude:'19.1364',longitude:'72.8296'}]}}")
                .putExtra("method", "gps").putExtra("myLatitude", 19.06).putExtra("myLongitude", 72.83);
        // Of the four stores sent, the one with an empty latitude and the one at 0,0 are dropped,
        // leaving two markers in list order.
        MapsActivity maps = open(intent);
        GoogleMap map = map(maps);
        assertEquals(2, map.getMarkers().size());
        Marker bandra = map.getMarkers().get(0);
        assertEquals("Store Bandra", bandra.getTitle());
        assertEquals(19.0596, bandra.getPosition().latitude, 1e-9);
        // The snippet is contact person, mobile, address and zipcode, each followed by a newline.
        assertEquals("Anil\n9000011003\n88 Hill Road\n400050\n", bandra.getSnippet());
        assertEquals("Store Andheri", map.getMarkers().get(1).getTitle());
        // With method "gps" the camera centres on the user's fix (19.06 from myLatitude) rather
        // than on a store, at zoom 12.
        assertEquals(19.06, map.getCameraTarget().latitude, 1e-9);
        assertEquals(12, map.getZoom(), 0);

        bandra.showInfoWindow();
        // The info window view is the first child of the map view, holding the title and then the
        // snippet as TextViews.
        ViewGroup window = (ViewGroup) ((ViewGroup) maps.findViewById(R.id.map)).getChildAt(0);
        assertEquals("Store Bandra", ((TextView) window.getChildAt(0)).getText().toString());
        assertEquals(bandra.getSnippet(), ((TextView) window.getChildAt(1)).getText().toString());
    }

    @Test
    public void theAreasStoresCentreOnTheFirstAndNoStoreLeavesTheMap() {
        MapsActivity maps = open(intent("{status:'true',result:{store_list:["
                + "{store_id:'1002',store_name:'Store Lokhandwala',store_lat:'19.1425',store_long:'72.8258',store_contact_person:'Priya'},"
                + "{store_id:'1001',store_name:'Store Andheri',store_lat:'19.1364',store_long:'72.8296'}]}}"));
        GoogleMap map = map(maps);
        assertEquals(2, map.getMarkers().size());
        // In the area shape the snippet starts from store_contact_person.
        assertTrue(map.getMarkers().get(0).getSnippet().startsWith("Priya\n"));
        // Without method "gps" the camera centres on the first store, 19.1425.
        assertEquals(19.1425, map.getCameraTarget().latitude, 1e-9);

        // no store with a position: a toast, and the screen closes
        MapsActivity empty = open(intent("{status:'true',result:{store_list:[{store_id:'9',store_lat:'',store_long:''}]}}"));
        // The only store has empty coordinates, so no marker can be placed: a toast, and the
        // activity finishes.
        assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
        // an answer without a store list: the same
        assertTrue(open(intent("{status:'true',message:'Store List.'}")).isFinishing());

        // an unreadable list: the no-store message, then the screen closes
        MapsActivity unreadable = open(intent("not json"));
        // Text that is not JSON shows the message dialog instead of a toast, and the screen
        // finishes only after its OK is tapped.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.otp_message_id);
        assertEquals("No store found near you", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_button).performClick();
        assertTrue(unreadable.isFinishing());
    }
}
