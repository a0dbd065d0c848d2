/*
 * Rebuilds a BundleParcel from a safe-parcel-encoded Parcel by walking field headers up to the
 * object's end and keeping the bundle field.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BundleCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    Bundle bundle = null;
    while (parcel.dataPosition() < end)
    {
      int header = parcel.readInt();
      // only field 2 (the bundle) is read, every other field is skipped
      if ((0xFFFF & header) != 2) {
        SafeParcelReader.skipUnknownField(parcel, header);
      } else {
        bundle = SafeParcelReader.createBundle(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // If field 2 never appears, bundle stays null and is wrapped as is; if it repeats, the last
    // one wins.
    return new BundleParcel(bundle);
  }
  
  public final Object[] newArray(int size)
  {
    return new BundleParcel[size];
  }
}
