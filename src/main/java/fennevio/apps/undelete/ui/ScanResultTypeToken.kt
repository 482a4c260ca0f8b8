package fennevio.apps.undelete.ui

import com.f.a.t

/**
 * Being a named subclass fixes the type argument t in the class signature.
 */
class ScanResultTypeToken : f.a.a.a.a_2<t>()
