// Stand-in for the User Messaging Platform (consent), which no registry serves: a consent form's error.
package com.google.android.ump;

public class FormError {
}
