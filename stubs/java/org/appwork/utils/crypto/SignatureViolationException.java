package org.appwork.utils.crypto;

/** Replacement for the maker's signature exception. */
public class SignatureViolationException extends Exception {
}
