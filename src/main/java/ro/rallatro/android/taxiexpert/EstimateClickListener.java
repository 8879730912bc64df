/*
 * Handles the estimate/order button. In trip mode it starts the trip estimate flow only when no
 * taxi order is running and a data connection exists, and otherwise shows a long toast saying why.
 * Outside trip mode it requests a taxi order instead.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Toast;

class EstimateClickListener implements View.OnClickListener {
    final MapFragment mapFragment;

    EstimateClickListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    @SuppressLint("InflateParams")
    public void onClick(View v) {
        // An active panic state, as reported by the fragment, blocks both actions.
        if (mapFragment.isPanicActive(false)) {
            return;
        }
        try {
            if (MapFragment.tripMode) {
                if (MainActivity.orderTask != null) {
                    Toast.makeText(mapFragment.getActivity(),
                            "Nu poate fi efectuat un calcul estimativ al unei eventuale curse atâta timp cât o comandă de taxi este în desfășurare, dar puteți reveni după finalizarea acesteia", Toast.LENGTH_LONG).show();
                } else if (!DispatchClient.isNetworkAvailable(mapFragment.getActivity().getApplicationContext(), true)) {
                    Toast.makeText(mapFragment.getActivity(),
                            "Pentru un calcul estimativ al unei eventuale curse este necesară o conexiune de date activă", Toast.LENGTH_LONG).show();
                } else {
                    mapFragment.startTripEstimateFlow();
                }
            } else {
                mapFragment.requestOrderTaxi();
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the click handler never throws.
            System.out.println(e.toString());
        }
    }
}
