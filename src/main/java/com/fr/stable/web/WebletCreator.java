package com.fr.stable.web;

/**
 * Makes the weblets of one kind out of the requests that name one; each module registers its
 * creators with the weblet factory when it starts.
 */
public interface WebletCreator {
}
