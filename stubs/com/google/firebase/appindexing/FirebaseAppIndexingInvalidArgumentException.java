// Stand-in for Firebase App Indexing, which no registry here serves: an argument it refuses.
package com.google.firebase.appindexing;

public class FirebaseAppIndexingInvalidArgumentException extends Exception {
    public FirebaseAppIndexingInvalidArgumentException(String message) {
        super(message);
    }
}
