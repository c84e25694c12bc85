#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# copied every AAR of the dependency tree into target/aar-files/<scope>/<artifactId>.aar.
# compile/runtime AARs -> target/aars/*, test-only AARs (androidx.test:monitor ...) -> target/test-aars/*
#   $1 = ${project.basedir}  $2 = ${project.build.directory}  $3 = framework-res.apk  $4 = ${java.home}
#   $5 = ${stub.ip}, the loopback address given to the app's fixed https hosts (the stand-in backend binds it)
set -euo pipefail
BASE=$1; T=$2; FW=$3; JH=$4; IP=$5
JAR="$JH/bin/jar"; KEYTOOL="$JH/bin/keytool"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "framework-res.apk missing at $FW (apt-get install -y android-framework-res)" >&2; exit 1; }

# 0. unpack each AAR (copied by maven-dependency-plugin into target/aar-files/<scope>/)
rm -rf "$T/aars" "$T/test-aars"
for scope in compile runtime test; do
  [ -d "$T/aar-files/$scope" ] || continue
  out="$T/aars"; [ "$scope" = test ] && out="$T/test-aars"
  for a in "$T/aar-files/$scope"/*.aar; do
    d="$out/$(basename "$a" .aar)"; mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$a")
  done
done

# 1. classes of each AAR (classes.jar + libs/*.jar) -> target/classes (main) / target/test-classes (test)
explode() {  # $1 = dir of unpacked AARs, $2 = class output dir
  mkdir -p "$2"
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$2" && "$JAR" xf "$j")
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
explode "$T/aars" "$T/classes"
[ -d "$T/test-aars" ] && explode "$T/test-aars" "$T/test-classes"

# 2. aapt: R.java for the app and every AAR package (same ids), plus the binary resources apk
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$T"/aars/*/; do
  [ -d "${d}res" ] && RES_ARGS+=(-S "${d}res")
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
# com.kymjs.gallery: the gallery stand-in (stubs/libs) whose R the app reads (MyRollAdapter: R.id.image)
EXTRA=$(IFS=:; echo "${PKGS[*]}"):com.kymjs.gallery
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/AndroidManifest.xml" "${RES_ARGS[@]}" \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  --extra-packages "$EXTRA" \
  -F "$T/xjg.ap_"

# 3. self-signed cert for the stand-in backend's HTTPS (also the client trust store), and the JVM's hosts file
if [ ! -f "$T/stub.p12" ]; then
  "$KEYTOOL" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=www.station.example" -ext "SAN=dns:www.station.example,dns:www.shop.example" \
    -keystore "$T/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
printf '127.0.0.1 localhost\n%s www.station.example\n%s www.shop.example\n::1 localhost\n' "$IP" "$IP" > "$T/hosts"
echo "android-prep: ${#PKGS[@]} AAR packages, R in $T/generated-sources/r, resources apk $T/xjg.ap_"
