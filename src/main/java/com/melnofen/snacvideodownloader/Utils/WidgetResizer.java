package com.melnofen.snacvideodownloader.Utils;

/**
 * The paste screens call the resizer under this name; HelperResizer does the work.
 */
public class WidgetResizer extends HelperResizer {
}
