/*
 * Reads the GSM and LTE cells the phone reports into a JSON array of objects with mcc, mnc, lac,
 * cid and dbm, and keeps the last successful read. LTE cells put their tracking area code under
 * "lac" and their cell id under "cid", so both kinds share one shape. c() does the read, while b()
 * and e() only look at what it kept.
 */
package cn.jpush.android.a;

import android.content.Context;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Cells: the GSM and LTE cells the phone sees, kept from the last read. */
final class b {
    private final TelephonyManager a;
    /**
     * Null until c() first succeeds, so before that b() returns null and e() returns false.
     */
    private JSONArray b;

    b(Context context) {
        a = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The cells of the last read. */
    JSONArray b() {
        return b;
    }

    /** Reads the cells now and keeps them. */
    JSONArray c() {
        JSONArray list = new JSONArray();
        List<CellInfo> cells = a.getAllCellInfo();
        try {
            // A null cell list gives an empty array, which is still kept; cells that are neither
            // GSM nor LTE are skipped.
            for (int index = 0; cells != null && index < cells.size(); index++) {
                CellInfo cell = cells.get(index);
                if (cell instanceof CellInfoGsm) {
                    CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
                    list.put(new JSONObject().put("mcc", id.getMcc()).put("mnc", id.getMnc())
                            .put("lac", id.getLac()).put("cid", id.getCid())
                            .put("dbm", ((CellInfoGsm) cell).getCellSignalStrength().getDbm()));
                } else if (cell instanceof CellInfoLte) {
                    CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
                    list.put(new JSONObject().put("mcc", id.getMcc()).put("mnc", id.getMnc())
                            .put("lac", id.getTac()).put("cid", id.getCi())
                            .put("dbm", ((CellInfoLte) cell).getCellSignalStrength().getDbm()));
                }
            }
        } catch (JSONException ex) {
            // When building an entry fails, the previous list stays in place.
            return null;
        }
        b = list;
        return list;
    }

    /** Whether a read found cells. */
    boolean e() {
        return b != null && b.length() > 0;
    }
}
