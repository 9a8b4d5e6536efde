/*
 * Callback carrying the position of a clicked item.
 */
package com.melnofen.snacvideodownloader.Model;

public interface onBasic_Click_Listener {

    void onClick_Item(int position);
}
