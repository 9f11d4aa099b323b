/*
 * Holds the remote endpoint addresses for fetching the font list and the highest font id.
 */
package com.nordetix.picflow.constants;

public interface ServerConstant {

    //media resource server url
    String FONTS_LIST = "http://font.example/multiplatresweb/external/getFontsV1.do";

    String MAX_FONT_ID = "http://font.example/multiplatresweb/external/getFontMaxidV1.do";


}
