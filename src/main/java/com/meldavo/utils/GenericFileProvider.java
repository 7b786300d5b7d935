package com.meldavo.utils;

import android.support.v4.content.FileProvider;

//provider for sharing local files
public class GenericFileProvider extends FileProvider {


}
