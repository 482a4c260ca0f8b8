/*
 * Holds one immutable set of ad settings: eight string lists, five integer timings and a
 * Boolean-returning function. The first constructor checks every reference argument for null and
 * stores each one as given. The second constructor fills defaults from a bit mask and then calls
 * the first. Getters expose some of the fields. equals, hashCode and toString each cover all
 * fourteen fields, so two configurations built from equal inputs compare equal and hash alike.
 */
package fennevio.apps.undelete.util.ads;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AdsConfiguration
{
	/**
	 * The lists are stored by reference and not copied, so a caller that later changes a list it
	 * passed in also changes what this configuration holds.
	 */
	private final List< String > bundle;

	private final List< String > banner;

	private final List< String > overlay;

	private final List< String > wall;

	private final List< String > natives;

	private final List< String > exit;

	private final List< String > rewards;

	private final List< String > widget;

	/**
	 * Defaults to 60 when bit 256 is set in the mask constructor.
	 */
	private final int wallInterval;

	/**
	 * Defaults to 20 when bit 512 is set in the mask constructor.
	 */
	private final int wallDelay;

	/**
	 * Defaults to 60 when bit 1024 is set in the mask constructor.
	 */
	private final int exitDelay;

	/**
	 * Defaults to 40 when bit 2048 is set in the mask constructor.
	 */
	private final int bannerErrorTimeout;

	/**
	 * Defaults to 40 when bit 4096 is set in the mask constructor.
	 */
	private final int wallErrorTimeout;

	/**
	 * Has no mask default, so callers of either constructor must pass a non-null function.
	 */
	private final Function0< Boolean > enabled;

	public AdsConfiguration (
		final List< String > bundle,
		final List< String > banner,
		final List< String > overlay,
		final List< String > wall,
		final List< String > natives,
		final List< String > exit,
		final List< String > rewards,
		final List< String > widget,
		final int wallInterval,
		final int wallDelay,
		final int exitDelay,
		final int bannerErrorTimeout,
		final int wallErrorTimeout,
		final Function0< Boolean > enabled )
	{
		super ();

		// Each check throws as soon as its argument is null, so a configuration that gets built
		// never holds a null list or function.
		Intrinsics.checkParameterIsNotNull ( bundle, "bundle" );
		Intrinsics.checkParameterIsNotNull ( banner, "banner" );
		Intrinsics.checkParameterIsNotNull ( overlay, "overlay" );
		Intrinsics.checkParameterIsNotNull ( wall, "wall" );
		Intrinsics.checkParameterIsNotNull ( natives, "natives" );
		Intrinsics.checkParameterIsNotNull ( exit, "exit" );
		Intrinsics.checkParameterIsNotNull ( rewards, "rewards" );
		Intrinsics.checkParameterIsNotNull ( widget, "widget" );
		Intrinsics.checkParameterIsNotNull ( enabled, "enabled" );

		this.bundle = bundle;
		this.banner = banner;
		this.overlay = overlay;
		this.wall = wall;
		this.natives = natives;
		this.exit = exit;
		this.rewards = rewards;
		this.widget = widget;
		this.wallInterval = wallInterval;
		this.wallDelay = wallDelay;
		this.exitDelay = exitDelay;
		this.bannerErrorTimeout = bannerErrorTimeout;
		this.wallErrorTimeout = wallErrorTimeout;
		this.enabled = enabled;
	}

	// Bits of mask select the defaults for omitted arguments.
	public AdsConfiguration (
		final List< String > bundle,
		final List< String > banner,
		final List< String > overlay,
		final List< String > wall,
		final List< String > natives,
		final List< String > exit,
		final List< String > rewards,
		final List< String > widget,
		final int wallInterval,
		final int wallDelay,
		final int exitDelay,
		final int bannerErrorTimeout,
		final int wallErrorTimeout,
		final Function0< Boolean > enabled,
		final int mask,
		final DefaultConstructorMarker defaultConstructorMarker )
	{
		// Each of the eight lists has its own bit from 1 to 128 and falls back to an empty list,
		// and each timing has a bit from 256 to 4096. For example, a mask of 768 (256 + 512) gives
		// wallInterval 60 and wallDelay 20 while every other argument passes through unchanged. A
		// mask of 0 passes all arguments through.
		this ( ( mask & 1 ) != 0 ? CollectionsKt.emptyList() : bundle, ( mask & 2 ) != 0 ? CollectionsKt.emptyList() : banner, ( mask & 4 ) != 0 ? CollectionsKt.emptyList() : overlay, ( mask & 8 ) != 0 ? CollectionsKt.emptyList() : wall, ( mask & 16 ) != 0 ? CollectionsKt.emptyList() : natives, ( mask & 32 ) != 0 ? CollectionsKt.emptyList() : exit, ( mask & 64 ) != 0 ? CollectionsKt.emptyList() : rewards, ( mask & 128 ) != 0 ? CollectionsKt.emptyList() : widget, ( mask & 256 ) != 0 ? 60 : wallInterval, ( mask & 512 ) != 0 ? 20 : wallDelay, ( mask & 1024 ) != 0 ? 60 : exitDelay, ( mask & 2048 ) != 0 ? 40 : bannerErrorTimeout, ( mask & 4096 ) != 0 ? 40 : wallErrorTimeout, enabled );
	}

	public final List< String > getBanner()
	{
		return this.banner;
	}

	public final List< String > getWall()
	{
		return this.wall;
	}

	public final List< String > getRewards()
	{
		return this.rewards;
	}

	public final int getWallInterval()
	{
		return this.wallInterval;
	}

	public final int getWallDelay()
	{
		return this.wallDelay;
	}

	public final int getBannerErrorTimeout()
	{
		return this.bannerErrorTimeout;
	}

	public final int getWallErrorTimeout()
	{
		return this.wallErrorTimeout;
	}

	public final Function0< Boolean > getEnabled()
	{
		return this.enabled;
	}

	/**
	 * Returns true at once for the same instance. Otherwise the other object must be an
	 * AdsConfiguration whose lists and function match by Intrinsics.areEqual and whose five
	 * integers match exactly.
	 */
	public boolean equals ( final Object other )
	{
		if ( this != other)
		{
			if ( other instanceof AdsConfiguration )
			{
				AdsConfiguration that = (AdsConfiguration) other;
				if ( Intrinsics.areEqual ( this.bundle, that.bundle ) && Intrinsics.areEqual ( this.banner, that.banner ) && Intrinsics.areEqual ( this.overlay, that.overlay ) && Intrinsics.areEqual ( this.wall, that.wall ) && Intrinsics.areEqual ( this.natives, that.natives ) && Intrinsics.areEqual ( this.exit, that.exit ) && Intrinsics.areEqual ( this.rewards, that.rewards ) && Intrinsics.areEqual ( this.widget, that.widget ) && ( this.wallInterval == that.wallInterval ) && ( this.wallDelay == that.wallDelay ) && ( this.exitDelay == that.exitDelay ) && ( this.bannerErrorTimeout == that.bannerErrorTimeout ) && ( this.wallErrorTimeout == that.wallErrorTimeout ) && Intrinsics.areEqual ( this.enabled, that.enabled ) )
				{
					return true;
				}
			}

			return false;
		}
		else
		{
			return true;
		}
	}

	public int hashCode()
	{
		List list = this.bundle;
		// Uses the usual multiply-by-31 scheme over the same fields equals compares, so equal
		// configurations get equal hashes. The null branches yield 0, but the constructor checks
		// mean they never run for a built instance.
		int hash = ( list != null ? list.hashCode() : 0 ) * 31;
		list = this.banner;
		int result = ( hash + ( list != null ? list.hashCode() : 0 ) ) * 31;
		list = this.overlay;
		result = ( result + ( list != null ? list.hashCode() : 0 ) ) * 31;
		list = this.wall;
		result = ( result + ( list != null ? list.hashCode() : 0 ) ) * 31;
		list = this.natives;
		result = ( result + ( list != null ? list.hashCode() : 0 ) ) * 31;
		list = this.exit;
		result = ( result + ( list != null ? list.hashCode() : 0 ) ) * 31;
		list = this.rewards;
		result = ( result + ( list != null ? list.hashCode() : 0 ) ) * 31;
		list = this.widget;
		// The integers are added as they are, without any further hashing, before each multiply by
		// 31.
		result = ( ( ( ( ( ( result + ( list != null ? list.hashCode() : 0 ) ) * 31 + this.wallInterval ) * 31 + this.wallDelay ) * 31 + this.exitDelay ) * 31 + this.bannerErrorTimeout ) * 31 + this.wallErrorTimeout ) * 31;
		Function0 enabledFunction = this.enabled;
		return result + ( enabledFunction != null ? enabledFunction.hashCode() : 0 );
	}

	public String toString()
	{
		// Prints every field in declaration order. The lists appear through their own toString.
		return "AdsConfiguration(bundle=" + this.bundle + ", banner=" + this.banner + ", overlay=" + this.overlay + ", wall=" + this.wall + ", natives=" + this.natives + ", exit=" + this.exit + ", rewards=" + this.rewards + ", widget=" + this.widget + ", wallInterval=" + this.wallInterval + ", wallDelay=" + this.wallDelay + ", exitDelay=" + this.exitDelay + ", bannerErrorTimeout=" + this.bannerErrorTimeout + ", wallErrorTimeout=" + this.wallErrorTimeout + ", enabled=" + this.enabled + ")";
	}
}
