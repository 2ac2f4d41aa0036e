/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package com.milario.prilelix.utilities;

import androidx.core.content.FileProvider;

public class DryJanFileProvider extends FileProvider {

}
