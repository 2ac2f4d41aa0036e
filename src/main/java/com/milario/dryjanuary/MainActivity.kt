/*
 * Defines an Android activity that relies entirely on FlutterActivity's inherited behavior.
 */
package com.milario.dryjanuary

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity()
