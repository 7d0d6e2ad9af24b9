#!/usr/bin/env bash
# Build steps Maven has no plugin for here: AAR classes onto the class path, resources linked by
# Debian's aapt into R and resources.ap_, AIDL, the JNI stand-ins of stubs/native, Robolectric's config,
# and the API stand-in's TLS key.
# Called by the pom in generate-sources with JAVA_HOME as $1.
set -euo pipefail
cd "$(dirname "$0")/.."
java_home=$1
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/generated-sources/aidl $t/native

# 1. AARs (copied by maven-dependency-plugin into target/aars): classes and res.
rm -rf $t/aar; mkdir -p $t/aar
for a in $t/aars/*.aar; do
	unzip -qo "$a" -d $t/aar/$(basename "$a" .aar)
done
res_args=()
packages=()
for d in $t/aar/*/; do
	name=$(basename "$d")
	dest=$t/classes
	case "$name" in androidx.test.*) dest=$t/test-classes ;; esac
	for jar in "$d"classes.jar "$d"libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d $dest
	done
	if [ -d "$d"res ]; then
		# aapt v1 takes no short <id name="x"/> form.
		find "$d"res -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
		res_args+=(-S "$d"res)
	fi
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
	# androidx.drawerlayout's R is part of the sources.
	[ -n "$pkg" ] && [ "$pkg" != androidx.drawerlayout ] && [ -d "$d"res ] && packages+=("$pkg")
done
packages+=(net.jallanor.anysupportMobile)
extra=$(IFS=:; echo "${packages[*]}")

# 2. Resources.
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_

# 3. AIDL.
if [ -d src/main/aidl ]; then
	find src/main/aidl -name '*.aidl' -exec aidl -Isrc/main/aidl -o$t/generated-sources/aidl {} \;
fi

# 4. JNI stand-ins.
for c in stubs/native/*.c; do
	[ -f "$c" ] || continue
	gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o $t/native/lib$(basename "$c" .c).so "$c"
done

# 5. Robolectric: the linked resources and the manifest.
cat > $t/test-classes/com/android/tools/test_config.properties <<CFG
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=net.jallanor.lmm.androidagent
CFG

# 6. The API stand-in's polling server (https): a throwaway self-signed key for 127.0.0.1 (which the
#    app's HTTP client checks under the name localhost), and a trust store holding its certificate,
#    which the tests' JVM trusts (surefire's argLine).
if [ ! -f $t/tls/stub-trust.p12 ]; then
	mkdir -p $t/tls
	keytool="$java_home/bin/keytool"
	"$keytool" -genkeypair -keystore $t/tls/stub-key.p12 -storetype PKCS12 -storepass changeit -alias stub \
		-keyalg RSA -keysize 2048 -validity 30 -dname CN=127.0.0.1 -ext san=ip:127.0.0.1,dns:localhost
	"$keytool" -exportcert -keystore $t/tls/stub-key.p12 -storepass changeit -alias stub -file $t/tls/stub.crt
	"$keytool" -importcert -noprompt -keystore $t/tls/stub-trust.p12 -storetype PKCS12 -storepass changeit \
		-alias stub -file $t/tls/stub.crt
fi
