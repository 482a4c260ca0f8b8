/*
 * Captures the full generic type of Picasso as an Injekt type token.
 */
package fennevio.apps.undelete.ui

import com.squareup.picasso.Picasso

class ScanResultTypeToken : uy.kohesive.injekt.api.FullTypeReference<Picasso>()
