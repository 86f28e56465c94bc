/*
 * Empty base type that FirebaseAnalytic extends; it declares no members.
 */
package com.solmera.nativetracking;

public class BaseAnalytic {


}
