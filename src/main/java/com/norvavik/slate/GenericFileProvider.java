package com.norvavik.slate;

import androidx.core.content.FileProvider;

/**
 * Adds no members; all behavior comes from FileProvider.
 */
public class GenericFileProvider extends FileProvider {
}
