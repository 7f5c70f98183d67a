package com.valrorio.meridian.grpccode;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;

public final class trackProto {
    private trackProto() {}
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }


    public interface AllAssetRequestOrBuilder extends MessageLiteOrBuilder{
        String getLocationId();
        ByteString getLocationIdBytes();
        String getFloorId();
        ByteString getFloorIdBytes();
    }
    public  static final class AllAssetRequest extends GeneratedMessageLite<AllAssetRequest, AllAssetRequest.Builder> implements AllAssetRequestOrBuilder {
        private AllAssetRequest() { locationId_ = ""; floorId_ = ""; }
        public static final int LOCATION_ID_FIELD_NUMBER = 1;
        private String locationId_;
        public String getLocationId() { return locationId_; }
        public ByteString getLocationIdBytes() { return ByteString.copyFromUtf8(locationId_); }
        private void setLocationId(String value) {
            Objects.requireNonNull(value);
            locationId_ = value;
        }
        private void clearLocationId() { locationId_ = getDefaultInstance().getLocationId(); }
        private void setLocationIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            locationId_ = value.toStringUtf8();
        }
        public static final int FLOOR_ID_FIELD_NUMBER = 2;
        private String floorId_;
        public String getFloorId() { return floorId_; }
        public ByteString getFloorIdBytes() { return ByteString.copyFromUtf8(floorId_); }
        private void setFloorId(String value) {
            Objects.requireNonNull(value);
            floorId_ = value;
        }
        private void clearFloorId() { floorId_ = getDefaultInstance().getFloorId(); }
        private void setFloorIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            floorId_ = value.toStringUtf8();
        }
        public static AllAssetRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AllAssetRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AllAssetRequest parseFrom(ByteString data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AllAssetRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AllAssetRequest parseFrom(byte[] data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AllAssetRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AllAssetRequest parseDelimitedFrom(InputStream data) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data); }
        public static AllAssetRequest parseFrom(InputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AllAssetRequest parseFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AllAssetRequest parseFrom(CodedInputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AllAssetRequest parseFrom(CodedInputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AllAssetRequest parseDelimitedFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static Builder newBuilder() { return (Builder) DEFAULT_INSTANCE.createBuilder(); }
        public static Builder newBuilder(AllAssetRequest request) { return (Builder) DEFAULT_INSTANCE.createBuilder(request); }
        public static final class Builder extends GeneratedMessageLite.Builder<AllAssetRequest, AllAssetRequest.Builder> implements AllAssetRequestOrBuilder {
            private Builder() { super(DEFAULT_INSTANCE); }
            public String getLocationId() { return instance.getLocationId(); }
            public ByteString getLocationIdBytes() { return instance.getLocationIdBytes(); }

            public Builder setLocationId(String value) { copyOnWrite(); instance.setLocationId(value); return this; }
            public Builder clearLocationId() { copyOnWrite(); instance.clearLocationId(); return this; }
            public Builder setLocationIdBytes(ByteString value) { copyOnWrite(); instance.setLocationIdBytes(value); return this; }
            public String getFloorId() { return instance.getFloorId(); }
            public ByteString getFloorIdBytes() { return instance.getFloorIdBytes(); }

            public Builder setFloorId(String value) { copyOnWrite(); instance.setFloorId(value); return this; }
            public Builder clearFloorId() { copyOnWrite(); instance.clearFloorId(); return this; }
            public Builder setFloorIdBytes(ByteString value) { copyOnWrite(); instance.setFloorIdBytes(value); return this; }
        }
        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new AllAssetRequest();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "locationId_",
                            "floorId_",
                    };
                    String info =
                            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<AllAssetRequest> parser = PARSER;
                    if (parser == null) { synchronized (AllAssetRequest.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<AllAssetRequest>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        } } }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }
        private static final AllAssetRequest DEFAULT_INSTANCE = new AllAssetRequest();
        static {
            GeneratedMessageLite.registerDefaultInstance(AllAssetRequest.class, DEFAULT_INSTANCE);
        }
        public static AllAssetRequest getDefaultInstance() { return DEFAULT_INSTANCE; }
        private static volatile Parser<AllAssetRequest> PARSER;
        public static Parser<AllAssetRequest> parser() { return DEFAULT_INSTANCE.getParserForType(); }
    }

    public interface AssetRequestListOrBuilder extends MessageLiteOrBuilder{
        List<AssetRequest> getAssetRequestsList();
        AssetRequest getAssetRequests(int index);
        int getAssetRequestsCount();
    }
    public  static final class AssetRequestList extends GeneratedMessageLite<AssetRequestList, AssetRequestList.Builder> implements AssetRequestListOrBuilder {
        private AssetRequestList() { assetRequests_ = emptyProtobufList(); }
        public static final int ASSET_REQUESTS_FIELD_NUMBER = 1;
        private Internal.ProtobufList<AssetRequest> assetRequests_;
        public List<AssetRequest> getAssetRequestsList() { return assetRequests_; }
        public AssetRequest getAssetRequests(int index) { return assetRequests_.get(index); }
        public int getAssetRequestsCount() { return assetRequests_.size(); }
        private void ensureAssetRequestsIsMutable() {
            Internal.ProtobufList<AssetRequest> tmp = assetRequests_;
            if (!tmp.isModifiable()) {
                assetRequests_ = mutableCopy(tmp);
            }
        }
        public AssetRequestOrBuilder getAssetRequestsOrBuilder(int index) { return assetRequests_.get(index); }
        public List<? extends AssetRequestOrBuilder> getAssetRequestsOrBuilderList() { return assetRequests_; }
        private void setAssetRequests(int index, AssetRequest value) {
            Objects.requireNonNull(value);
            ensureAssetRequestsIsMutable();
            assetRequests_.set(index, value);
        }
        private void addAssetRequests(AssetRequest value) {
            Objects.requireNonNull(value);
            ensureAssetRequestsIsMutable();
            assetRequests_.add(value);
        }
        private void addAssetRequests(int index, AssetRequest value) {
            Objects.requireNonNull(value);
            ensureAssetRequestsIsMutable();
            assetRequests_.add(index, value);
        }
        private void addAllAssetRequests(Iterable<? extends AssetRequest> values) {
            ensureAssetRequestsIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(values, assetRequests_);
        }
        private void removeAssetRequests(int index) {
            ensureAssetRequestsIsMutable();
            assetRequests_.remove(index);
        }
        private void clearAssetRequests() { assetRequests_ = emptyProtobufList(); }
        public static AssetRequestList parseFrom(ByteBuffer data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetRequestList parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetRequestList parseFrom(ByteString data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetRequestList parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetRequestList parseFrom(byte[] data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetRequestList parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetRequestList parseDelimitedFrom(InputStream data) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data); }
        public static AssetRequestList parseFrom(InputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetRequestList parseFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetRequestList parseFrom(CodedInputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetRequestList parseFrom(CodedInputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetRequestList parseDelimitedFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static Builder newBuilder() { return (Builder) DEFAULT_INSTANCE.createBuilder(); }
        public static Builder newBuilder(AssetRequestList request) { return (Builder) DEFAULT_INSTANCE.createBuilder(request); }
        public static final class Builder extends GeneratedMessageLite.Builder<AssetRequestList, AssetRequestList.Builder> implements AssetRequestListOrBuilder {
            private Builder() { super(DEFAULT_INSTANCE); }
            public List<AssetRequest> getAssetRequestsList() { return java.util.Collections.unmodifiableList(instance.getAssetRequestsList()); }
            public AssetRequest getAssetRequests(int index) { return instance.getAssetRequests(index); }
            public int getAssetRequestsCount() { return instance.getAssetRequestsCount(); }

            public Builder setAssetRequests(int index, AssetRequest value) { copyOnWrite();  instance.setAssetRequests(index, value); return this; }

            public Builder setAssetRequests(int index, AssetRequest.Builder builderForValue) {
                copyOnWrite();
                instance.setAssetRequests(index, builderForValue.build());
                return this;
            }
            public Builder addAssetRequests(AssetRequest value) { copyOnWrite();  instance.addAssetRequests(value); return this; }
            public Builder addAssetRequests(int index, AssetRequest value) { copyOnWrite();  instance.addAssetRequests(index, value); return this; }

            public Builder addAssetRequests(AssetRequest.Builder builderForValue) {
                copyOnWrite();
                instance.addAssetRequests(builderForValue.build());
                return this;
            }
            public Builder addAssetRequests(int index, AssetRequest.Builder builderForValue) {
                copyOnWrite();
                instance.addAssetRequests(index, builderForValue.build());
                return this;
            }
            public Builder addAllAssetRequests(Iterable<? extends AssetRequest> values) {
                copyOnWrite();
                instance.addAllAssetRequests(values);
                return this;
            }
            public Builder removeAssetRequests(int index) { copyOnWrite(); instance.removeAssetRequests(index); return this; }
            public Builder clearAssetRequests() { copyOnWrite(); instance.clearAssetRequests(); return this; }
        }
        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new AssetRequestList();
                }
                case NEW_BUILDER: {
                    return new AssetRequestList.Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "assetRequests_",
                            AssetRequest.class,
                    };
                    String info =
                            "" +
                                    "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<AssetRequestList> parser = PARSER;
                    if (parser == null) { synchronized (AssetRequestList.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<AssetRequestList>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        } } }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }
        private static final AssetRequestList DEFAULT_INSTANCE = new AssetRequestList();
        static {
            GeneratedMessageLite.registerDefaultInstance(AssetRequestList.class, DEFAULT_INSTANCE);
        }
        public static AssetRequestList getDefaultInstance() { return DEFAULT_INSTANCE; }
        private static volatile Parser<AssetRequestList> PARSER;
        public static Parser<AssetRequestList> parser() { return DEFAULT_INSTANCE.getParserForType(); }
    }
    public interface AssetRequestOrBuilder extends MessageLiteOrBuilder{
        int getResourceTypeValue();
        AssetRequest.ResourceType getResourceType();
        String getLocationId();
        ByteString getLocationIdBytes();
        List<String> getResourceIdsList();
        int getResourceIdsCount();
        String getResourceIds(int index);
        ByteString getResourceIdsBytes(int index);
    }
    public  static final class AssetRequest extends GeneratedMessageLite<AssetRequest, AssetRequest.Builder> implements AssetRequestOrBuilder {
        private AssetRequest() { locationId_ = ""; resourceIds_ = emptyProtobufList(); }
        public enum ResourceType implements Internal.EnumLite {
            LOCATION(0),
            TAG(1),
            FLOOR(2),
            LABEL(3),
            ZONE(4),
            UNRECOGNIZED(-1),
            ;

            public static final int LOCATION_VALUE = 0;
            public static final int TAG_VALUE = 1;
            public static final int FLOOR_VALUE = 2;
            public static final int LABEL_VALUE = 3;
            public static final int ZONE_VALUE = 4;
            @Override public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                }
                return value;
            }
            @Deprecated public static ResourceType valueOf(int value) { return forNumber(value); }
            public static ResourceType forNumber(int value) {
                switch (value) {
                    case 0: return LOCATION;
                    case 1: return TAG;
                    case 2: return FLOOR;
                    case 3: return LABEL;
                    case 4: return ZONE;
                    default: return null;
                }
            }
            public static Internal.EnumLiteMap<ResourceType> internalGetValueMap() { return internalValueMap; }
            private static final Internal.EnumLiteMap<ResourceType> internalValueMap =
                    new Internal.EnumLiteMap<ResourceType>() {
                        @Override
                        public ResourceType findValueByNumber(int number) { return ResourceType.forNumber(number); }
                    };
            public static Internal.EnumVerifier internalGetVerifier() { return ResourceTypeVerifier.INSTANCE; }
            private static final class ResourceTypeVerifier implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new ResourceTypeVerifier();
                @Override
                public boolean isInRange(int number) { return ResourceType.forNumber(number) != null; }
            }
            private final int value;
            private ResourceType(int value) { this.value = value; }
        }

        public static final int RESOURCE_TYPE_FIELD_NUMBER = 1;
        private int resourceType_;
        public int getResourceTypeValue() { return resourceType_; }
        public ResourceType getResourceType() {
            ResourceType result = ResourceType.forNumber(resourceType_);
            return result == null ? ResourceType.UNRECOGNIZED : result;
        }
        private void setResourceType(ResourceType value) { resourceType_ = value.getNumber(); }
        private void setResourceTypeValue(int value) { resourceType_ = value; }
        private void clearResourceType() { resourceType_ = 0; }
        public static final int LOCATION_ID_FIELD_NUMBER = 2;
        private String locationId_;
        public String getLocationId() { return locationId_; }
        public ByteString getLocationIdBytes() { return ByteString.copyFromUtf8(locationId_); }
        private void setLocationId(String value) {
            Objects.requireNonNull(value);
            locationId_ = value;
        }
        private void clearLocationId() { locationId_ = getDefaultInstance().getLocationId(); }
        private void setLocationIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            locationId_ = value.toStringUtf8();
        }
        public static final int RESOURCE_IDS_FIELD_NUMBER = 3;
        private Internal.ProtobufList<String> resourceIds_;
        public List<String> getResourceIdsList() { return resourceIds_; }
        public int getResourceIdsCount() { return resourceIds_.size(); }
        public String getResourceIds(int index) { return resourceIds_.get(index); }
        public ByteString getResourceIdsBytes(int index) { return ByteString.copyFromUtf8(resourceIds_.get(index)); }
        private void ensureResourceIdsIsMutable() {
            Internal.ProtobufList<String> tmp = resourceIds_;
            if (!tmp.isModifiable()) {
                resourceIds_ = mutableCopy(tmp);
            }
        }
        private void setResourceIds(int index, String value) {
            Objects.requireNonNull(value);
            ensureResourceIdsIsMutable();
            resourceIds_.set(index, value);
        }
        private void addResourceIds(String value) {
            Objects.requireNonNull(value);
            ensureResourceIdsIsMutable();
            resourceIds_.add(value);
        }
        private void addAllResourceIds(Iterable<String> values) {
            ensureResourceIdsIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(values, resourceIds_);
        }
        private void clearResourceIds() { resourceIds_ = emptyProtobufList(); }
        private void addResourceIdsBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            ensureResourceIdsIsMutable();
            resourceIds_.add(value.toStringUtf8());
        }
        public static AssetRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetRequest parseFrom(ByteString data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetRequest parseFrom(byte[] data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetRequest parseDelimitedFrom(InputStream data) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data); }
        public static AssetRequest parseFrom(InputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetRequest parseFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetRequest parseFrom(CodedInputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetRequest parseFrom(CodedInputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetRequest parseDelimitedFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static Builder newBuilder() { return (Builder) DEFAULT_INSTANCE.createBuilder(); }
        public static Builder newBuilder(AssetRequest request) { return (Builder) DEFAULT_INSTANCE.createBuilder(request); }
        public static final class Builder extends GeneratedMessageLite.Builder<AssetRequest, AssetRequest.Builder> implements AssetRequestOrBuilder {
            private Builder() { super(DEFAULT_INSTANCE); }
            public int getResourceTypeValue() { return instance.getResourceTypeValue(); }
            public Builder setResourceTypeValue(int value) { copyOnWrite(); instance.setResourceTypeValue(value); return this; }
            public ResourceType getResourceType() { return instance.getResourceType(); }
            public Builder setResourceType(ResourceType value) { copyOnWrite(); instance.setResourceType(value); return this; }

            public Builder clearResourceType() { copyOnWrite(); instance.clearResourceType(); return this; }
            public String getLocationId() { return instance.getLocationId(); }
            public ByteString getLocationIdBytes() { return instance.getLocationIdBytes(); }

            public Builder setLocationId(String value) { copyOnWrite(); instance.setLocationId(value); return this; }
            public Builder clearLocationId() { copyOnWrite(); instance.clearLocationId(); return this; }
            public Builder setLocationIdBytes(ByteString value) { copyOnWrite(); instance.setLocationIdBytes(value); return this; }
            public List<String> getResourceIdsList() { return java.util.Collections.unmodifiableList(instance.getResourceIdsList()); }
            public int getResourceIdsCount() { return instance.getResourceIdsCount(); }
            public String getResourceIds(int index) { return instance.getResourceIds(index); }
            public ByteString getResourceIdsBytes(int index) { return instance.getResourceIdsBytes(index); }

            public Builder setResourceIds(int index, String value) { copyOnWrite(); instance.setResourceIds(index, value); return this; }
            public Builder addResourceIds(String value) { copyOnWrite(); instance.addResourceIds(value); return this; }

            public Builder addAllResourceIds(Iterable<String> values) {
                copyOnWrite();
                instance.addAllResourceIds(values);
                return this;
            }
            public Builder clearResourceIds() { copyOnWrite(); instance.clearResourceIds(); return this; }
            public Builder addResourceIdsBytes(ByteString value) { copyOnWrite(); instance.addResourceIdsBytes(value); return this; }
        }
        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new AssetRequest();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "resourceType_",
                            "locationId_",
                            "resourceIds_",
                    };
                    String info =
                            "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001\u000c\u0002\u0208" +
                                    "\u0003\u021a";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<AssetRequest> parser = PARSER;
                    if (parser == null) { synchronized (AssetRequest.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<AssetRequest>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        } } }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }
        private static final AssetRequest DEFAULT_INSTANCE = new AssetRequest();
        static {
            GeneratedMessageLite.registerDefaultInstance(AssetRequest.class, DEFAULT_INSTANCE);
        }
        public static AssetRequest getDefaultInstance() { return DEFAULT_INSTANCE; }
        private static volatile Parser<AssetRequest> PARSER;
        public static Parser<AssetRequest> parser() { return DEFAULT_INSTANCE.getParserForType(); }
    }


    public interface AssetUpdateListOrBuilder extends MessageLiteOrBuilder{
        List<AssetUpdate> getAssetUpdatesList();
        AssetUpdate getAssetUpdates(int index);
        int getAssetUpdatesCount();
    }
    public  static final class AssetUpdateList extends GeneratedMessageLite<AssetUpdateList, AssetUpdateList.Builder> implements AssetUpdateListOrBuilder {
        private AssetUpdateList() { assetUpdates_ = emptyProtobufList(); }
        public static final int ASSET_UPDATES_FIELD_NUMBER = 1;
        private Internal.ProtobufList<AssetUpdate> assetUpdates_;
        public List<AssetUpdate> getAssetUpdatesList() { return assetUpdates_; }
        public AssetUpdate getAssetUpdates(int index) { return assetUpdates_.get(index); }
        public int getAssetUpdatesCount() { return assetUpdates_.size(); }
        private void ensureAssetUpdatesIsMutable() {
            Internal.ProtobufList<AssetUpdate> tmp = assetUpdates_;
            if (!tmp.isModifiable()) {
                assetUpdates_ = mutableCopy(tmp);
            }
        }
        public AssetUpdateOrBuilder getAssetUpdatesOrBuilder(int index) { return assetUpdates_.get(index); }
        public List<? extends AssetUpdateOrBuilder> getAssetUpdatesOrBuilderList() { return assetUpdates_; }
        private void setAssetUpdates(int index, AssetUpdate value) {
            Objects.requireNonNull(value);
            ensureAssetUpdatesIsMutable();
            assetUpdates_.set(index, value);
        }
        private void addAssetUpdates(AssetUpdate value) {
            Objects.requireNonNull(value);
            ensureAssetUpdatesIsMutable();
            assetUpdates_.add(value);
        }
        private void addAssetUpdates(int index, AssetUpdate value) {
            Objects.requireNonNull(value);
            ensureAssetUpdatesIsMutable();
            assetUpdates_.add(index, value);
        }
        private void addAllAssetUpdates(Iterable<? extends AssetUpdate> values) {
            ensureAssetUpdatesIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(values, assetUpdates_);
        }
        private void removeAssetUpdates(int index) {
            ensureAssetUpdatesIsMutable();
            assetUpdates_.remove(index);
        }
        private void clearAssetUpdates() { assetUpdates_ = emptyProtobufList(); }
        public static AssetUpdateList parseFrom(ByteBuffer data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetUpdateList parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetUpdateList parseFrom(ByteString data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetUpdateList parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetUpdateList parseFrom(byte[] data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetUpdateList parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetUpdateList parseDelimitedFrom(InputStream data) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data); }
        public static AssetUpdateList parseFrom(InputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetUpdateList parseFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetUpdateList parseFrom(CodedInputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetUpdateList parseFrom(CodedInputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetUpdateList parseDelimitedFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static Builder newBuilder() { return (Builder) DEFAULT_INSTANCE.createBuilder(); }
        public static Builder newBuilder(AssetUpdateList request) { return (Builder) DEFAULT_INSTANCE.createBuilder(request); }
        public static final class Builder extends GeneratedMessageLite.Builder<AssetUpdateList, AssetUpdateList.Builder> implements AssetUpdateListOrBuilder {
            private Builder() { super(DEFAULT_INSTANCE); }
            public List<AssetUpdate> getAssetUpdatesList() { return java.util.Collections.unmodifiableList(instance.getAssetUpdatesList()); }
            public AssetUpdate getAssetUpdates(int index) { return instance.getAssetUpdates(index); }
            public int getAssetUpdatesCount() { return instance.getAssetUpdatesCount(); }

            public Builder setAssetUpdates(int index, AssetUpdate value) { copyOnWrite();  instance.setAssetUpdates(index, value); return this; }

            public Builder setAssetUpdates(int index, AssetUpdate.Builder builderForValue) {
                copyOnWrite();
                instance.setAssetUpdates(index, builderForValue.build());
                return this;
            }
            public Builder addAssetUpdates(AssetUpdate value) { copyOnWrite();  instance.addAssetUpdates(value); return this; }
            public Builder addAssetUpdates(int index, AssetUpdate value) { copyOnWrite();  instance.addAssetUpdates(index, value); return this; }

            public Builder addAssetUpdates(AssetUpdate.Builder builderForValue) {
                copyOnWrite();
                instance.addAssetUpdates(builderForValue.build());
                return this;
            }
            public Builder addAssetUpdates(int index, AssetUpdate.Builder builderForValue) {
                copyOnWrite();
                instance.addAssetUpdates(index, builderForValue.build());
                return this;
            }
            public Builder addAllAssetUpdates(Iterable<? extends AssetUpdate> values) {
                copyOnWrite();
                instance.addAllAssetUpdates(values);
                return this;
            }
            public Builder removeAssetUpdates(int index) { copyOnWrite(); instance.removeAssetUpdates(index); return this; }
            public Builder clearAssetUpdates() { copyOnWrite(); instance.clearAssetUpdates(); return this; }
        }
        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new AssetUpdateList();
                }
                case NEW_BUILDER: {
                    return new AssetUpdateList.Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "assetUpdates_",
                            AssetUpdate.class,
                    };
                    String info =
                            "" +
                                    "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<AssetUpdateList> parser = PARSER;
                    if (parser == null) { synchronized (AssetUpdateList.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<AssetUpdateList>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        } } }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }
        private static final AssetUpdateList DEFAULT_INSTANCE = new AssetUpdateList();
        static {
            GeneratedMessageLite.registerDefaultInstance(AssetUpdateList.class, DEFAULT_INSTANCE);
        }
        public static AssetUpdateList getDefaultInstance() { return DEFAULT_INSTANCE; }
        private static volatile Parser<AssetUpdateList> PARSER;
        public static Parser<AssetUpdateList> parser() { return DEFAULT_INSTANCE.getParserForType(); }
    }

    public interface AssetUpdateOrBuilder extends MessageLiteOrBuilder{
        String getMac();
        ByteString getMacBytes();
        String getId();
        ByteString getIdBytes();
        String getName();
        ByteString getNameBytes();
        String getLocationId();
        ByteString getLocationIdBytes();
        String getMapId();
        ByteString getMapIdBytes();
        double getX();
        double getY();
        int getEventTypeValue();
        AssetUpdate.EventType getEventType();
        long getTimestamp();
        String getCreated();
        ByteString getCreatedBytes();
        String getModified();
        ByteString getModifiedBytes();
        String getExternalId();
        ByteString getExternalIdBytes();
        String getImageUrl();
        ByteString getImageUrlBytes();
        double getBatteryLevel();
        double getControlX();
        double getControlY();
        boolean getIsControlTag();
        long getCurrentZoneId();
        List<Tag> getTagsList();
        Tag getTags(int index);
        int getTagsCount();
        List<String> getTagIdsList();
        int getTagIdsCount();
        String getTagIds(int index);
        ByteString getTagIdsBytes(int index);
        List<ZoneEvent> getZoneEventsList();
        ZoneEvent getZoneEvents(int index);
        int getZoneEventsCount();
        List<MapEvent> getMapEventsList();
        MapEvent getMapEvents(int index);
        int getMapEventsCount();
    }
    public  static final class AssetUpdate extends GeneratedMessageLite<AssetUpdate, AssetUpdate.Builder> implements AssetUpdateOrBuilder {
        private AssetUpdate() { mac_ = ""; id_ = ""; name_ = ""; locationId_ = ""; mapId_ = ""; created_ = ""; modified_ = ""; externalId_ = ""; imageUrl_ = ""; tags_ = emptyProtobufList(); tagIds_ = emptyProtobufList(); zoneEvents_ = emptyProtobufList(); mapEvents_ = emptyProtobufList(); }
        public enum EventType implements Internal.EnumLite {
            DELETE(0),
            UPDATE(1),
            UNRECOGNIZED(-1),
            ;

            public static final int DELETE_VALUE = 0;
            public static final int UPDATE_VALUE = 1;
            @Override public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                }
                return value;
            }
            @Deprecated public static EventType valueOf(int value) { return forNumber(value); }
            public static EventType forNumber(int value) {
                switch (value) {
                    case 0: return DELETE;
                    case 1: return UPDATE;
                    default: return null;
                }
            }
            public static Internal.EnumLiteMap<EventType> internalGetValueMap() { return internalValueMap; }
            private static final Internal.EnumLiteMap<EventType> internalValueMap =
                    new Internal.EnumLiteMap<EventType>() {
                        @Override
                        public EventType findValueByNumber(int number) { return EventType.forNumber(number); }
                    };
            public static Internal.EnumVerifier internalGetVerifier() { return EventTypeVerifier.INSTANCE; }
            private static final class EventTypeVerifier implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new EventTypeVerifier();
                @Override
                public boolean isInRange(int number) { return EventType.forNumber(number) != null; }
            }
            private final int value;
            private EventType(int value) { this.value = value; }
        }

        public static final int MAC_FIELD_NUMBER = 1;
        private String mac_;
        public String getMac() { return mac_; }
        public ByteString getMacBytes() { return ByteString.copyFromUtf8(mac_); }
        private void setMac(String value) {
            Objects.requireNonNull(value);
            mac_ = value;
        }
        private void clearMac() { mac_ = getDefaultInstance().getMac(); }
        private void setMacBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            mac_ = value.toStringUtf8();
        }
        public static final int ID_FIELD_NUMBER = 2;
        private String id_;
        public String getId() { return id_; }
        public ByteString getIdBytes() { return ByteString.copyFromUtf8(id_); }
        private void setId(String value) {
            Objects.requireNonNull(value);
            id_ = value;
        }
        private void clearId() { id_ = getDefaultInstance().getId(); }
        private void setIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            id_ = value.toStringUtf8();
        }
        public static final int NAME_FIELD_NUMBER = 3;
        private String name_;
        public String getName() { return name_; }
        public ByteString getNameBytes() { return ByteString.copyFromUtf8(name_); }
        private void setName(String value) {
            Objects.requireNonNull(value);
            name_ = value;
        }
        private void clearName() { name_ = getDefaultInstance().getName(); }
        private void setNameBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            name_ = value.toStringUtf8();
        }
        public static final int LOCATION_ID_FIELD_NUMBER = 4;
        private String locationId_;
        public String getLocationId() { return locationId_; }
        public ByteString getLocationIdBytes() { return ByteString.copyFromUtf8(locationId_); }
        private void setLocationId(String value) {
            Objects.requireNonNull(value);
            locationId_ = value;
        }
        private void clearLocationId() { locationId_ = getDefaultInstance().getLocationId(); }
        private void setLocationIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            locationId_ = value.toStringUtf8();
        }
        public static final int MAP_ID_FIELD_NUMBER = 5;
        private String mapId_;
        public String getMapId() { return mapId_; }
        public ByteString getMapIdBytes() { return ByteString.copyFromUtf8(mapId_); }
        private void setMapId(String value) {
            Objects.requireNonNull(value);
            mapId_ = value;
        }
        private void clearMapId() { mapId_ = getDefaultInstance().getMapId(); }
        private void setMapIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            mapId_ = value.toStringUtf8();
        }
        public static final int X_FIELD_NUMBER = 6;
        private double x_;
        public double getX() { return x_; }
        private void setX(double value) {
            x_ = value;
        }
        private void clearX() {

            x_ = 0D;
        }
        public static final int Y_FIELD_NUMBER = 7;
        private double y_;
        public double getY() { return y_; }
        private void setY(double value) {
            y_ = value;
        }
        private void clearY() {

            y_ = 0D;
        }
        public static final int EVENT_TYPE_FIELD_NUMBER = 8;
        private int eventType_;
        public int getEventTypeValue() { return eventType_; }
        public EventType getEventType() {
            EventType result = EventType.forNumber(eventType_);
            return result == null ? EventType.UNRECOGNIZED : result;
        }
        private void setEventType(EventType value) { eventType_ = value.getNumber(); }
        private void setEventTypeValue(int value) { eventType_ = value; }
        private void clearEventType() { eventType_ = 0; }
        public static final int TIMESTAMP_FIELD_NUMBER = 9;
        private long timestamp_;
        public long getTimestamp() { return timestamp_; }
        private void setTimestamp(long value) {
            timestamp_ = value;
        }
        private void clearTimestamp() {

            timestamp_ = 0L;
        }
        public static final int CREATED_FIELD_NUMBER = 10;
        private String created_;
        public String getCreated() { return created_; }
        public ByteString getCreatedBytes() { return ByteString.copyFromUtf8(created_); }
        private void setCreated(String value) {
            Objects.requireNonNull(value);
            created_ = value;
        }
        private void clearCreated() { created_ = getDefaultInstance().getCreated(); }
        private void setCreatedBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            created_ = value.toStringUtf8();
        }
        public static final int MODIFIED_FIELD_NUMBER = 11;
        private String modified_;
        public String getModified() { return modified_; }
        public ByteString getModifiedBytes() { return ByteString.copyFromUtf8(modified_); }
        private void setModified(String value) {
            Objects.requireNonNull(value);
            modified_ = value;
        }
        private void clearModified() { modified_ = getDefaultInstance().getModified(); }
        private void setModifiedBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            modified_ = value.toStringUtf8();
        }
        public static final int EXTERNAL_ID_FIELD_NUMBER = 12;
        private String externalId_;
        public String getExternalId() { return externalId_; }
        public ByteString getExternalIdBytes() { return ByteString.copyFromUtf8(externalId_); }
        private void setExternalId(String value) {
            Objects.requireNonNull(value);
            externalId_ = value;
        }
        private void clearExternalId() { externalId_ = getDefaultInstance().getExternalId(); }
        private void setExternalIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            externalId_ = value.toStringUtf8();
        }
        public static final int IMAGE_URL_FIELD_NUMBER = 13;
        private String imageUrl_;
        public String getImageUrl() { return imageUrl_; }
        public ByteString getImageUrlBytes() { return ByteString.copyFromUtf8(imageUrl_); }
        private void setImageUrl(String value) {
            Objects.requireNonNull(value);
            imageUrl_ = value;
        }
        private void clearImageUrl() { imageUrl_ = getDefaultInstance().getImageUrl(); }
        private void setImageUrlBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            imageUrl_ = value.toStringUtf8();
        }
        public static final int BATTERY_LEVEL_FIELD_NUMBER = 14;
        private double batteryLevel_;
        public double getBatteryLevel() { return batteryLevel_; }
        private void setBatteryLevel(double value) {
            batteryLevel_ = value;
        }
        private void clearBatteryLevel() {

            batteryLevel_ = 0D;
        }
        public static final int CONTROL_X_FIELD_NUMBER = 15;
        private double controlX_;
        public double getControlX() { return controlX_; }
        private void setControlX(double value) {
            controlX_ = value;
        }
        private void clearControlX() {

            controlX_ = 0D;
        }
        public static final int CONTROL_Y_FIELD_NUMBER = 16;
        private double controlY_;
        public double getControlY() { return controlY_; }
        private void setControlY(double value) {
            controlY_ = value;
        }
        private void clearControlY() {

            controlY_ = 0D;
        }
        public static final int IS_CONTROL_TAG_FIELD_NUMBER = 17;
        private boolean isControlTag_;
        public boolean getIsControlTag() { return isControlTag_; }
        private void setIsControlTag(boolean value) {
            isControlTag_ = value;
        }
        private void clearIsControlTag() {

            isControlTag_ = false;
        }
        public static final int CURRENT_ZONE_ID_FIELD_NUMBER = 18;
        private long currentZoneId_;
        public long getCurrentZoneId() { return currentZoneId_; }
        private void setCurrentZoneId(long value) {
            currentZoneId_ = value;
        }
        private void clearCurrentZoneId() {

            currentZoneId_ = 0L;
        }
        public static final int TAGS_FIELD_NUMBER = 19;
        private Internal.ProtobufList<Tag> tags_;
        public List<Tag> getTagsList() { return tags_; }
        public Tag getTags(int index) { return tags_.get(index); }
        public int getTagsCount() { return tags_.size(); }
        private void ensureTagsIsMutable() {
            Internal.ProtobufList<Tag> tmp = tags_;
            if (!tmp.isModifiable()) {
                tags_ = mutableCopy(tmp);
            }
        }
        public TagOrBuilder getTagsOrBuilder(int index) { return tags_.get(index); }
        public List<? extends TagOrBuilder> getTagsOrBuilderList() { return tags_; }
        private void setTags(int index, Tag value) {
            Objects.requireNonNull(value);
            ensureTagsIsMutable();
            tags_.set(index, value);
        }
        private void addTags(Tag value) {
            Objects.requireNonNull(value);
            ensureTagsIsMutable();
            tags_.add(value);
        }
        private void addTags(int index, Tag value) {
            Objects.requireNonNull(value);
            ensureTagsIsMutable();
            tags_.add(index, value);
        }
        private void addAllTags(Iterable<? extends Tag> values) {
            ensureTagsIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(values, tags_);
        }
        private void removeTags(int index) {
            ensureTagsIsMutable();
            tags_.remove(index);
        }
        private void clearTags() { tags_ = emptyProtobufList(); }
        public static final int TAG_IDS_FIELD_NUMBER = 20;
        private Internal.ProtobufList<String> tagIds_;
        public List<String> getTagIdsList() { return tagIds_; }
        public int getTagIdsCount() { return tagIds_.size(); }
        public String getTagIds(int index) { return tagIds_.get(index); }
        public ByteString getTagIdsBytes(int index) { return ByteString.copyFromUtf8(tagIds_.get(index)); }
        private void ensureTagIdsIsMutable() {
            Internal.ProtobufList<String> tmp = tagIds_;
            if (!tmp.isModifiable()) {
                tagIds_ = mutableCopy(tmp);
            }
        }
        private void setTagIds(int index, String value) {
            Objects.requireNonNull(value);
            ensureTagIdsIsMutable();
            tagIds_.set(index, value);
        }
        private void addTagIds(String value) {
            Objects.requireNonNull(value);
            ensureTagIdsIsMutable();
            tagIds_.add(value);
        }
        private void addAllTagIds(Iterable<String> values) {
            ensureTagIdsIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(values, tagIds_);
        }
        private void clearTagIds() { tagIds_ = emptyProtobufList(); }
        private void addTagIdsBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            ensureTagIdsIsMutable();
            tagIds_.add(value.toStringUtf8());
        }
        public static final int ZONE_EVENTS_FIELD_NUMBER = 21;
        private Internal.ProtobufList<ZoneEvent> zoneEvents_;
        public List<ZoneEvent> getZoneEventsList() { return zoneEvents_; }
        public ZoneEvent getZoneEvents(int index) { return zoneEvents_.get(index); }
        public int getZoneEventsCount() { return zoneEvents_.size(); }
        private void ensureZoneEventsIsMutable() {
            Internal.ProtobufList<ZoneEvent> tmp = zoneEvents_;
            if (!tmp.isModifiable()) {
                zoneEvents_ = mutableCopy(tmp);
            }
        }
        public ZoneEventOrBuilder getZoneEventsOrBuilder(int index) { return zoneEvents_.get(index); }
        public List<? extends ZoneEventOrBuilder> getZoneEventsOrBuilderList() { return zoneEvents_; }
        private void setZoneEvents(int index, ZoneEvent value) {
            Objects.requireNonNull(value);
            ensureZoneEventsIsMutable();
            zoneEvents_.set(index, value);
        }
        private void addZoneEvents(ZoneEvent value) {
            Objects.requireNonNull(value);
            ensureZoneEventsIsMutable();
            zoneEvents_.add(value);
        }
        private void addZoneEvents(int index, ZoneEvent value) {
            Objects.requireNonNull(value);
            ensureZoneEventsIsMutable();
            zoneEvents_.add(index, value);
        }
        private void addAllZoneEvents(Iterable<? extends ZoneEvent> values) {
            ensureZoneEventsIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(values, zoneEvents_);
        }
        private void removeZoneEvents(int index) {
            ensureZoneEventsIsMutable();
            zoneEvents_.remove(index);
        }
        private void clearZoneEvents() { zoneEvents_ = emptyProtobufList(); }
        public static final int MAP_EVENTS_FIELD_NUMBER = 22;
        private Internal.ProtobufList<MapEvent> mapEvents_;
        public List<MapEvent> getMapEventsList() { return mapEvents_; }
        public MapEvent getMapEvents(int index) { return mapEvents_.get(index); }
        public int getMapEventsCount() { return mapEvents_.size(); }
        private void ensureMapEventsIsMutable() {
            Internal.ProtobufList<MapEvent> tmp = mapEvents_;
            if (!tmp.isModifiable()) {
                mapEvents_ = mutableCopy(tmp);
            }
        }
        public MapEventOrBuilder getMapEventsOrBuilder(int index) { return mapEvents_.get(index); }
        public List<? extends MapEventOrBuilder> getMapEventsOrBuilderList() { return mapEvents_; }
        private void setMapEvents(int index, MapEvent value) {
            Objects.requireNonNull(value);
            ensureMapEventsIsMutable();
            mapEvents_.set(index, value);
        }
        private void addMapEvents(MapEvent value) {
            Objects.requireNonNull(value);
            ensureMapEventsIsMutable();
            mapEvents_.add(value);
        }
        private void addMapEvents(int index, MapEvent value) {
            Objects.requireNonNull(value);
            ensureMapEventsIsMutable();
            mapEvents_.add(index, value);
        }
        private void addAllMapEvents(Iterable<? extends MapEvent> values) {
            ensureMapEventsIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(values, mapEvents_);
        }
        private void removeMapEvents(int index) {
            ensureMapEventsIsMutable();
            mapEvents_.remove(index);
        }
        private void clearMapEvents() { mapEvents_ = emptyProtobufList(); }
        public static AssetUpdate parseFrom(ByteBuffer data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetUpdate parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetUpdate parseFrom(ByteString data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetUpdate parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetUpdate parseFrom(byte[] data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetUpdate parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetUpdate parseDelimitedFrom(InputStream data) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data); }
        public static AssetUpdate parseFrom(InputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetUpdate parseFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetUpdate parseFrom(CodedInputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static AssetUpdate parseFrom(CodedInputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static AssetUpdate parseDelimitedFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static Builder newBuilder() { return (Builder) DEFAULT_INSTANCE.createBuilder(); }
        public static Builder newBuilder(AssetUpdate request) { return (Builder) DEFAULT_INSTANCE.createBuilder(request); }
        public static final class Builder extends GeneratedMessageLite.Builder<AssetUpdate, AssetUpdate.Builder> implements AssetUpdateOrBuilder {
            private Builder() { super(DEFAULT_INSTANCE); }
            public String getMac() { return instance.getMac(); }
            public ByteString getMacBytes() { return instance.getMacBytes(); }

            public Builder setMac(String value) { copyOnWrite(); instance.setMac(value); return this; }
            public Builder clearMac() { copyOnWrite(); instance.clearMac(); return this; }
            public Builder setMacBytes(ByteString value) { copyOnWrite(); instance.setMacBytes(value); return this; }
            public String getId() { return instance.getId(); }
            public ByteString getIdBytes() { return instance.getIdBytes(); }

            public Builder setId(String value) { copyOnWrite(); instance.setId(value); return this; }
            public Builder clearId() { copyOnWrite(); instance.clearId(); return this; }
            public Builder setIdBytes(ByteString value) { copyOnWrite(); instance.setIdBytes(value); return this; }
            public String getName() { return instance.getName(); }
            public ByteString getNameBytes() { return instance.getNameBytes(); }

            public Builder setName(String value) { copyOnWrite(); instance.setName(value); return this; }
            public Builder clearName() { copyOnWrite(); instance.clearName(); return this; }
            public Builder setNameBytes(ByteString value) { copyOnWrite(); instance.setNameBytes(value); return this; }
            public String getLocationId() { return instance.getLocationId(); }
            public ByteString getLocationIdBytes() { return instance.getLocationIdBytes(); }

            public Builder setLocationId(String value) { copyOnWrite(); instance.setLocationId(value); return this; }
            public Builder clearLocationId() { copyOnWrite(); instance.clearLocationId(); return this; }
            public Builder setLocationIdBytes(ByteString value) { copyOnWrite(); instance.setLocationIdBytes(value); return this; }
            public String getMapId() { return instance.getMapId(); }
            public ByteString getMapIdBytes() { return instance.getMapIdBytes(); }

            public Builder setMapId(String value) { copyOnWrite(); instance.setMapId(value); return this; }
            public Builder clearMapId() { copyOnWrite(); instance.clearMapId(); return this; }
            public Builder setMapIdBytes(ByteString value) { copyOnWrite(); instance.setMapIdBytes(value); return this; }
            public double getX() { return instance.getX(); }

            public Builder setX(double value) { copyOnWrite(); instance.setX(value); return this; }

            public Builder clearX() { copyOnWrite(); instance.clearX(); return this; }
            public double getY() { return instance.getY(); }

            public Builder setY(double value) { copyOnWrite(); instance.setY(value); return this; }

            public Builder clearY() { copyOnWrite(); instance.clearY(); return this; }
            public int getEventTypeValue() { return instance.getEventTypeValue(); }
            public Builder setEventTypeValue(int value) { copyOnWrite(); instance.setEventTypeValue(value); return this; }
            public EventType getEventType() { return instance.getEventType(); }
            public Builder setEventType(EventType value) { copyOnWrite(); instance.setEventType(value); return this; }

            public Builder clearEventType() { copyOnWrite(); instance.clearEventType(); return this; }
            public long getTimestamp() { return instance.getTimestamp(); }

            public Builder setTimestamp(long value) { copyOnWrite(); instance.setTimestamp(value); return this; }

            public Builder clearTimestamp() { copyOnWrite(); instance.clearTimestamp(); return this; }
            public String getCreated() { return instance.getCreated(); }
            public ByteString getCreatedBytes() { return instance.getCreatedBytes(); }

            public Builder setCreated(String value) { copyOnWrite(); instance.setCreated(value); return this; }
            public Builder clearCreated() { copyOnWrite(); instance.clearCreated(); return this; }
            public Builder setCreatedBytes(ByteString value) { copyOnWrite(); instance.setCreatedBytes(value); return this; }
            public String getModified() { return instance.getModified(); }
            public ByteString getModifiedBytes() { return instance.getModifiedBytes(); }

            public Builder setModified(String value) { copyOnWrite(); instance.setModified(value); return this; }
            public Builder clearModified() { copyOnWrite(); instance.clearModified(); return this; }
            public Builder setModifiedBytes(ByteString value) { copyOnWrite(); instance.setModifiedBytes(value); return this; }
            public String getExternalId() { return instance.getExternalId(); }
            public ByteString getExternalIdBytes() { return instance.getExternalIdBytes(); }

            public Builder setExternalId(String value) { copyOnWrite(); instance.setExternalId(value); return this; }
            public Builder clearExternalId() { copyOnWrite(); instance.clearExternalId(); return this; }
            public Builder setExternalIdBytes(ByteString value) { copyOnWrite(); instance.setExternalIdBytes(value); return this; }
            public String getImageUrl() { return instance.getImageUrl(); }
            public ByteString getImageUrlBytes() { return instance.getImageUrlBytes(); }

            public Builder setImageUrl(String value) { copyOnWrite(); instance.setImageUrl(value); return this; }
            public Builder clearImageUrl() { copyOnWrite(); instance.clearImageUrl(); return this; }
            public Builder setImageUrlBytes(ByteString value) { copyOnWrite(); instance.setImageUrlBytes(value); return this; }
            public double getBatteryLevel() { return instance.getBatteryLevel(); }

            public Builder setBatteryLevel(double value) { copyOnWrite(); instance.setBatteryLevel(value); return this; }

            public Builder clearBatteryLevel() { copyOnWrite(); instance.clearBatteryLevel(); return this; }
            public double getControlX() { return instance.getControlX(); }

            public Builder setControlX(double value) { copyOnWrite(); instance.setControlX(value); return this; }

            public Builder clearControlX() { copyOnWrite(); instance.clearControlX(); return this; }
            public double getControlY() { return instance.getControlY(); }

            public Builder setControlY(double value) { copyOnWrite(); instance.setControlY(value); return this; }

            public Builder clearControlY() { copyOnWrite(); instance.clearControlY(); return this; }
            public boolean getIsControlTag() { return instance.getIsControlTag(); }

            public Builder setIsControlTag(boolean value) { copyOnWrite(); instance.setIsControlTag(value); return this; }

            public Builder clearIsControlTag() { copyOnWrite(); instance.clearIsControlTag(); return this; }
            public long getCurrentZoneId() { return instance.getCurrentZoneId(); }

            public Builder setCurrentZoneId(long value) { copyOnWrite(); instance.setCurrentZoneId(value); return this; }

            public Builder clearCurrentZoneId() { copyOnWrite(); instance.clearCurrentZoneId(); return this; }
            public List<Tag> getTagsList() { return java.util.Collections.unmodifiableList(instance.getTagsList()); }
            public Tag getTags(int index) { return instance.getTags(index); }
            public int getTagsCount() { return instance.getTagsCount(); }

            public Builder setTags(int index, Tag value) { copyOnWrite();  instance.setTags(index, value); return this; }

            public Builder setTags(int index, Tag.Builder builderForValue) {
                copyOnWrite();
                instance.setTags(index, builderForValue.build());
                return this;
            }
            public Builder addTags(Tag value) { copyOnWrite();  instance.addTags(value); return this; }
            public Builder addTags(int index, Tag value) { copyOnWrite();  instance.addTags(index, value); return this; }

            public Builder addTags(Tag.Builder builderForValue) {
                copyOnWrite();
                instance.addTags(builderForValue.build());
                return this;
            }
            public Builder addTags(int index, Tag.Builder builderForValue) {
                copyOnWrite();
                instance.addTags(index, builderForValue.build());
                return this;
            }
            public Builder addAllTags(Iterable<? extends Tag> values) {
                copyOnWrite();
                instance.addAllTags(values);
                return this;
            }
            public Builder removeTags(int index) { copyOnWrite(); instance.removeTags(index); return this; }
            public Builder clearTags() { copyOnWrite(); instance.clearTags(); return this; }
            public List<String> getTagIdsList() { return java.util.Collections.unmodifiableList(instance.getTagIdsList()); }
            public int getTagIdsCount() { return instance.getTagIdsCount(); }
            public String getTagIds(int index) { return instance.getTagIds(index); }
            public ByteString getTagIdsBytes(int index) { return instance.getTagIdsBytes(index); }

            public Builder setTagIds(int index, String value) { copyOnWrite(); instance.setTagIds(index, value); return this; }
            public Builder addTagIds(String value) { copyOnWrite(); instance.addTagIds(value); return this; }

            public Builder addAllTagIds(Iterable<String> values) {
                copyOnWrite();
                instance.addAllTagIds(values);
                return this;
            }
            public Builder clearTagIds() { copyOnWrite(); instance.clearTagIds(); return this; }
            public Builder addTagIdsBytes(ByteString value) { copyOnWrite(); instance.addTagIdsBytes(value); return this; }
            public List<ZoneEvent> getZoneEventsList() { return java.util.Collections.unmodifiableList(instance.getZoneEventsList()); }
            public ZoneEvent getZoneEvents(int index) { return instance.getZoneEvents(index); }
            public int getZoneEventsCount() { return instance.getZoneEventsCount(); }

            public Builder setZoneEvents(int index, ZoneEvent value) { copyOnWrite();  instance.setZoneEvents(index, value); return this; }

            public Builder setZoneEvents(int index, ZoneEvent.Builder builderForValue) {
                copyOnWrite();
                instance.setZoneEvents(index, builderForValue.build());
                return this;
            }
            public Builder addZoneEvents(ZoneEvent value) { copyOnWrite();  instance.addZoneEvents(value); return this; }
            public Builder addZoneEvents(int index, ZoneEvent value) { copyOnWrite();  instance.addZoneEvents(index, value); return this; }

            public Builder addZoneEvents(ZoneEvent.Builder builderForValue) {
                copyOnWrite();
                instance.addZoneEvents(builderForValue.build());
                return this;
            }
            public Builder addZoneEvents(int index, ZoneEvent.Builder builderForValue) {
                copyOnWrite();
                instance.addZoneEvents(index, builderForValue.build());
                return this;
            }
            public Builder addAllZoneEvents(Iterable<? extends ZoneEvent> values) {
                copyOnWrite();
                instance.addAllZoneEvents(values);
                return this;
            }
            public Builder removeZoneEvents(int index) { copyOnWrite(); instance.removeZoneEvents(index); return this; }
            public Builder clearZoneEvents() { copyOnWrite(); instance.clearZoneEvents(); return this; }
            public List<MapEvent> getMapEventsList() { return java.util.Collections.unmodifiableList(instance.getMapEventsList()); }
            public MapEvent getMapEvents(int index) { return instance.getMapEvents(index); }
            public int getMapEventsCount() { return instance.getMapEventsCount(); }

            public Builder setMapEvents(int index, MapEvent value) { copyOnWrite();  instance.setMapEvents(index, value); return this; }

            public Builder setMapEvents(int index, MapEvent.Builder builderForValue) {
                copyOnWrite();
                instance.setMapEvents(index, builderForValue.build());
                return this;
            }
            public Builder addMapEvents(MapEvent value) { copyOnWrite();  instance.addMapEvents(value); return this; }
            public Builder addMapEvents(int index, MapEvent value) { copyOnWrite();  instance.addMapEvents(index, value); return this; }

            public Builder addMapEvents(MapEvent.Builder builderForValue) {
                copyOnWrite();
                instance.addMapEvents(builderForValue.build());
                return this;
            }
            public Builder addMapEvents(int index, MapEvent.Builder builderForValue) {
                copyOnWrite();
                instance.addMapEvents(index, builderForValue.build());
                return this;
            }
            public Builder addAllMapEvents(Iterable<? extends MapEvent> values) {
                copyOnWrite();
                instance.addAllMapEvents(values);
                return this;
            }
            public Builder removeMapEvents(int index) { copyOnWrite(); instance.removeMapEvents(index); return this; }
            public Builder clearMapEvents() { copyOnWrite(); instance.clearMapEvents(); return this; }
        }
        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new AssetUpdate();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "mac_",
                            "id_",
                            "name_",
                            "locationId_",
                            "mapId_",
                            "x_",
                            "y_",
                            "eventType_",
                            "timestamp_",
                            "created_",
                            "modified_",
                            "externalId_",
                            "imageUrl_",
                            "batteryLevel_",
                            "controlX_",
                            "controlY_",
                            "isControlTag_",
                            "currentZoneId_",
                            "tags_",
                            Tag.class,
                            "tagIds_",
                            "zoneEvents_",
                            ZoneEvent.class,
                            "mapEvents_",
                            MapEvent.class,
                    };
                    String info =
                            "" +
                                    "\u0000\u0016\u0000\u0000\u0001\u0016\u0016\u0000\u0004\u0000\u0001\u0208\u0002" +
                                    "\u0208\u0003\u0208\u0004\u0208\u0005\u0208\u0006\u0000\u0007\u0000\u0008" +
                                    "\u000c\u0009\u0002\n\u0208\u000b\u0208\u000c\u0208\r\u0208\u000e\u0000\u000f\u0000" +
                                    "\u0010\u0000\u0011\u0007\u0012\u0002\u0013\u001b\u0014\u021a\u0015\u001b\u0016\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<AssetUpdate> parser = PARSER;
                    if (parser == null) { synchronized (AssetUpdate.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<AssetUpdate>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        } } }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }
        private static final AssetUpdate DEFAULT_INSTANCE = new AssetUpdate();
        static {
            GeneratedMessageLite.registerDefaultInstance(AssetUpdate.class, DEFAULT_INSTANCE);
        }
        public static AssetUpdate getDefaultInstance() { return DEFAULT_INSTANCE; }
        private static volatile Parser<AssetUpdate> PARSER;
        public static Parser<AssetUpdate> parser() { return DEFAULT_INSTANCE.getParserForType(); }
    }
    public interface ZoneEventOrBuilder extends MessageLiteOrBuilder{
        int getActionValue();
        ZoneEvent.Action getAction();
        long getZoneId();
    }
    public  static final class ZoneEvent extends GeneratedMessageLite<ZoneEvent, ZoneEvent.Builder> implements ZoneEventOrBuilder {
        private ZoneEvent() { }
        public enum Action implements Internal.EnumLite {
            EXIT(0),
            ENTER(1),
            UNRECOGNIZED(-1),
            ;

            public static final int EXIT_VALUE = 0;
            public static final int ENTER_VALUE = 1;
            @Override public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                }
                return value;
            }
            @Deprecated public static Action valueOf(int value) { return forNumber(value); }
            public static Action forNumber(int value) {
                switch (value) {
                    case 0: return EXIT;
                    case 1: return ENTER;
                    default: return null;
                }
            }
            public static Internal.EnumLiteMap<Action> internalGetValueMap() { return internalValueMap; }
            private static final Internal.EnumLiteMap<Action> internalValueMap =
                    new Internal.EnumLiteMap<Action>() {
                        @Override
                        public Action findValueByNumber(int number) { return Action.forNumber(number); }
                    };
            public static Internal.EnumVerifier internalGetVerifier() { return ActionVerifier.INSTANCE; }
            private static final class ActionVerifier implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new ActionVerifier();
                @Override
                public boolean isInRange(int number) { return Action.forNumber(number) != null; }
            }
            private final int value;
            private Action(int value) { this.value = value; }
        }

        public static final int ACTION_FIELD_NUMBER = 1;
        private int action_;
        public int getActionValue() { return action_; }
        public Action getAction() {
            Action result = Action.forNumber(action_);
            return result == null ? Action.UNRECOGNIZED : result;
        }
        private void setAction(Action value) { action_ = value.getNumber(); }
        private void setActionValue(int value) { action_ = value; }
        private void clearAction() { action_ = 0; }
        public static final int ZONE_ID_FIELD_NUMBER = 2;
        private long zoneId_;
        public long getZoneId() { return zoneId_; }
        private void setZoneId(long value) {
            zoneId_ = value;
        }
        private void clearZoneId() {

            zoneId_ = 0L;
        }
        public static ZoneEvent parseFrom(ByteBuffer data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static ZoneEvent parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static ZoneEvent parseFrom(ByteString data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static ZoneEvent parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static ZoneEvent parseFrom(byte[] data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static ZoneEvent parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static ZoneEvent parseDelimitedFrom(InputStream data) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data); }
        public static ZoneEvent parseFrom(InputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static ZoneEvent parseFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static ZoneEvent parseFrom(CodedInputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static ZoneEvent parseFrom(CodedInputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static ZoneEvent parseDelimitedFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static Builder newBuilder() { return (Builder) DEFAULT_INSTANCE.createBuilder(); }
        public static Builder newBuilder(ZoneEvent request) { return (Builder) DEFAULT_INSTANCE.createBuilder(request); }
        public static final class Builder extends GeneratedMessageLite.Builder<ZoneEvent, ZoneEvent.Builder> implements ZoneEventOrBuilder {
            private Builder() { super(DEFAULT_INSTANCE); }
            public int getActionValue() { return instance.getActionValue(); }
            public Builder setActionValue(int value) { copyOnWrite(); instance.setActionValue(value); return this; }
            public Action getAction() { return instance.getAction(); }
            public Builder setAction(Action value) { copyOnWrite(); instance.setAction(value); return this; }

            public Builder clearAction() { copyOnWrite(); instance.clearAction(); return this; }
            public long getZoneId() { return instance.getZoneId(); }

            public Builder setZoneId(long value) { copyOnWrite(); instance.setZoneId(value); return this; }

            public Builder clearZoneId() { copyOnWrite(); instance.clearZoneId(); return this; }
        }
        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new ZoneEvent();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "action_",
                            "zoneId_",
                    };
                    String info =
                            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u000c\u0002\u0003";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<ZoneEvent> parser = PARSER;
                    if (parser == null) { synchronized (ZoneEvent.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<ZoneEvent>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        } } }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }
        private static final ZoneEvent DEFAULT_INSTANCE = new ZoneEvent();
        static {
            GeneratedMessageLite.registerDefaultInstance(ZoneEvent.class, DEFAULT_INSTANCE);
        }
        public static ZoneEvent getDefaultInstance() { return DEFAULT_INSTANCE; }
        private static volatile Parser<ZoneEvent> PARSER;
        public static Parser<ZoneEvent> parser() { return DEFAULT_INSTANCE.getParserForType(); }
    }

    public interface TagOrBuilder extends MessageLiteOrBuilder{
        String getId();
        ByteString getIdBytes();
        String getName();
        ByteString getNameBytes();
    }
    public  static final class Tag extends GeneratedMessageLite<Tag, Tag.Builder> implements TagOrBuilder {
        private Tag() { id_ = ""; name_ = ""; }
        public static final int ID_FIELD_NUMBER = 1;
        private String id_;
        public String getId() { return id_; }
        public ByteString getIdBytes() { return ByteString.copyFromUtf8(id_); }
        private void setId(String value) {
            Objects.requireNonNull(value);
            id_ = value;
        }
        private void clearId() { id_ = getDefaultInstance().getId(); }
        private void setIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            id_ = value.toStringUtf8();
        }
        public static final int NAME_FIELD_NUMBER = 2;
        private String name_;
        public String getName() { return name_; }
        public ByteString getNameBytes() { return ByteString.copyFromUtf8(name_); }
        private void setName(String value) {
            Objects.requireNonNull(value);
            name_ = value;
        }
        private void clearName() { name_ = getDefaultInstance().getName(); }
        private void setNameBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            name_ = value.toStringUtf8();
        }
        public static Tag parseFrom(ByteBuffer data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static Tag parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static Tag parseFrom(ByteString data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static Tag parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static Tag parseFrom(byte[] data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static Tag parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static Tag parseDelimitedFrom(InputStream data) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data); }
        public static Tag parseFrom(InputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static Tag parseFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static Tag parseFrom(CodedInputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static Tag parseFrom(CodedInputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static Tag parseDelimitedFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static Builder newBuilder() { return (Builder) DEFAULT_INSTANCE.createBuilder(); }
        public static Builder newBuilder(Tag request) { return (Builder) DEFAULT_INSTANCE.createBuilder(request); }
        public static final class Builder extends GeneratedMessageLite.Builder<Tag, Tag.Builder> implements TagOrBuilder {
            private Builder() { super(DEFAULT_INSTANCE); }
            public String getId() { return instance.getId(); }
            public ByteString getIdBytes() { return instance.getIdBytes(); }

            public Builder setId(String value) { copyOnWrite(); instance.setId(value); return this; }
            public Builder clearId() { copyOnWrite(); instance.clearId(); return this; }
            public Builder setIdBytes(ByteString value) { copyOnWrite(); instance.setIdBytes(value); return this; }
            public String getName() { return instance.getName(); }
            public ByteString getNameBytes() { return instance.getNameBytes(); }

            public Builder setName(String value) { copyOnWrite(); instance.setName(value); return this; }
            public Builder clearName() { copyOnWrite(); instance.clearName(); return this; }
            public Builder setNameBytes(ByteString value) { copyOnWrite(); instance.setNameBytes(value); return this; }
        }
        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Tag();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "id_",
                            "name_",
                    };
                    String info =
                            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<Tag> parser = PARSER;
                    if (parser == null) { synchronized (Tag.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<Tag>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        } } }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }
        private static final Tag DEFAULT_INSTANCE = new Tag();
        static {
            GeneratedMessageLite.registerDefaultInstance(Tag.class, DEFAULT_INSTANCE);
        }
        public static Tag getDefaultInstance() { return DEFAULT_INSTANCE; }
        private static volatile Parser<Tag> PARSER;
        public static Parser<Tag> parser() { return DEFAULT_INSTANCE.getParserForType(); }
    }

    public interface MapEventOrBuilder extends MessageLiteOrBuilder{
        MapEvent.Action getAction();
        int getActionValue();
        String getMapId();
        ByteString getMapIdBytes();
    }
    public  static final class MapEvent extends GeneratedMessageLite<MapEvent, MapEvent.Builder> implements MapEventOrBuilder {
        private MapEvent() { mapId_ = ""; }
        public enum Action implements Internal.EnumLite {
            EXIT(0),
            ENTER(1),
            UNRECOGNIZED(-1),
            ;

            public static final int EXIT_VALUE = 0;
            public static final int ENTER_VALUE = 1;
            @Override public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                }
                return value;
            }
            @Deprecated public static Action valueOf(int value) { return forNumber(value); }
            public static Action forNumber(int value) {
                switch (value) {
                    case 0: return EXIT;
                    case 1: return ENTER;
                    default: return null;
                }
            }
            public static Internal.EnumLiteMap<Action> internalGetValueMap() { return internalValueMap; }
            private static final Internal.EnumLiteMap<Action> internalValueMap =
                    new Internal.EnumLiteMap<Action>() {
                        @Override
                        public Action findValueByNumber(int number) { return Action.forNumber(number); }
                    };
            public static Internal.EnumVerifier internalGetVerifier() { return ActionVerifier.INSTANCE; }
            private static final class ActionVerifier implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new ActionVerifier();
                @Override
                public boolean isInRange(int number) { return Action.forNumber(number) != null; }
            }
            private final int value;
            private Action(int value) { this.value = value; }
        }

        public static final int ACTION_FIELD_NUMBER = 1;
        private int action_;
        public int getActionValue() { return action_; }
        public Action getAction() {
            Action result = Action.forNumber(action_);
            return result == null ? Action.UNRECOGNIZED : result;
        }
        private void setAction(Action value) { action_ = value.getNumber(); }
        private void setActionValue(int value) { action_ = value; }
        private void clearAction() { action_ = 0; }
        public static final int MAP_ID_FIELD_NUMBER = 2;
        private String mapId_;
        public String getMapId() { return mapId_; }
        public ByteString getMapIdBytes() { return ByteString.copyFromUtf8(mapId_); }
        private void setMapId(String value) {
            Objects.requireNonNull(value);
            mapId_ = value;
        }
        private void clearMapId() { mapId_ = getDefaultInstance().getMapId(); }
        private void setMapIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            mapId_ = value.toStringUtf8();
        }
        public static MapEvent parseFrom(ByteBuffer data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static MapEvent parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static MapEvent parseFrom(ByteString data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static MapEvent parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static MapEvent parseFrom(byte[] data) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static MapEvent parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static MapEvent parseDelimitedFrom(InputStream data) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data); }
        public static MapEvent parseFrom(InputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static MapEvent parseFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static MapEvent parseFrom(CodedInputStream data) throws IOException { return parseFrom(DEFAULT_INSTANCE, data); }
        public static MapEvent parseFrom(CodedInputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static MapEvent parseDelimitedFrom(InputStream data, ExtensionRegistryLite extensionRegistry) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
        public static Builder newBuilder() { return (Builder) DEFAULT_INSTANCE.createBuilder(); }
        public static Builder newBuilder(MapEvent request) { return (Builder) DEFAULT_INSTANCE.createBuilder(request); }
        public static final class Builder extends GeneratedMessageLite.Builder<MapEvent, MapEvent.Builder> implements MapEventOrBuilder {
            private Builder() { super(DEFAULT_INSTANCE); }
            public int getActionValue() { return instance.getActionValue(); }
            public Builder setActionValue(int value) { copyOnWrite(); instance.setActionValue(value); return this; }
            public Action getAction() { return instance.getAction(); }
            public Builder setAction(Action value) { copyOnWrite(); instance.setAction(value); return this; }

            public Builder clearAction() { copyOnWrite(); instance.clearAction(); return this; }
            public String getMapId() { return instance.getMapId(); }
            public ByteString getMapIdBytes() { return instance.getMapIdBytes(); }

            public Builder setMapId(String value) { copyOnWrite(); instance.setMapId(value); return this; }
            public Builder clearMapId() { copyOnWrite(); instance.clearMapId(); return this; }
            public Builder setMapIdBytes(ByteString value) { copyOnWrite(); instance.setMapIdBytes(value); return this; }
        }
        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new MapEvent();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "action_",
                            "mapId_",
                    };
                    String info =
                            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u000c\u0002\u0208";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<MapEvent> parser = PARSER;
                    if (parser == null) { synchronized (MapEvent.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<MapEvent>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        } } }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }
        private static final MapEvent DEFAULT_INSTANCE = new MapEvent();
        static {
            GeneratedMessageLite.registerDefaultInstance(MapEvent.class, DEFAULT_INSTANCE);
        }
        public static MapEvent getDefaultInstance() { return DEFAULT_INSTANCE; }
        private static volatile Parser<MapEvent> PARSER;
        public static Parser<MapEvent> parser() { return DEFAULT_INSTANCE.getParserForType(); }
    }
}
