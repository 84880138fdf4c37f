package com.melvilix.djtj.provider;

/**
 * The SDK's FileProvider (authority "<package>.fileprovider"); getUriForFile and the provider's
 * work come from the support library's FileProvider.
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
