#!/usr/bin/env bash
# Run by Maven (initialize): unpacks the AARs that it copied into target/, puts their classes where
# javac and surefire see them, makes R for the app and every library with aapt (assets packed into
# the resources apk that Robolectric reads) and the key that the stub servers present.
set -euo pipefail
framework_res=$1
t=target
mkdir -p $t/classes $t/generated-sources/r
res=() packages=()
for aar in $t/aars/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/*'
	done
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
for aar in $t/test-aars/*.aar; do
	unzip -p "$aar" classes.jar > "${aar%.aar}.jar"
done
aapt package -f -m --auto-add-overlay --custom-package zalnebex.com.cliptunes \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
	-I "$framework_res" -J $t/generated-sources/r -F $t/resources.ap_
if [ ! -f $t/stubs.p12 ]; then
	keytool -genkeypair -keystore $t/stubs.p12 -storetype PKCS12 -storepass stubstub -alias stubs \
		-keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
		-ext SAN=dns:localhost,dns:server.example,dns:clips-api.example,dns:secure-clips-api.example,dns:api.soundcloud.com,dns:graph.facebook.com
fi
