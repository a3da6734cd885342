package com.teltevia.android.fragment;

import android.support.v4.app.Fragment;

/**
 * The map chats page; MainActivity keeps a field of this type but opens no such page yet.
 */
public class MapChatsFragment extends Fragment {
}
