package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base of the app's tab fragments: the lifecycle methods under the short names the fragments
 * override, and the short names of the Fragment calls they make.
 */
public class r_2 extends Fragment {
    /** Set by the fragments where the lifecycle super call stood; nothing reads it. */
    public boolean H;

    public View w(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void D() {
    }

    public void B() {
    }

    public void x() {
    }

    public void u(Bundle savedInstanceState) {
    }

    public void s(int requestCode, int resultCode, Intent data) {
    }

    public boolean A(MenuItem item) {
        return false;
    }

    public void C(Menu menu) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        u(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return w(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        D();
    }

    @Override
    public void onPause() {
        super.onPause();
        B();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        x();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        s(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return A(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        C(menu);
    }

    public final Context L() {
        return requireContext();
    }

    public final FragmentActivity K() {
        return requireActivity();
    }

    public final FragmentActivity h() {
        return getActivity();
    }

    public final boolean q() {
        return isAdded();
    }

    public final Resources n() {
        return getResources();
    }

    public final void P(Intent intent) {
        startActivity(intent);
    }
}
