package com.milario.prilelix.social;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments that show lists of friends with images (through AbsListViewBaseFragment).
 */
public abstract class BaseFragment extends Fragment {
}
