package com.renbetia.cherripik.common.listener;

/** Receives the position of the tapped thumbnail. */
public interface GridViewClickListener {
    void gotResponse(int position);
}
